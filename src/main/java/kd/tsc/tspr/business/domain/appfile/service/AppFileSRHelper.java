/*
 * Flags standard resumes that share both name and phone with another standard resume. It also
 * opens a modal page listing those look-alikes for a candidate file. Both paths use querySameRsms,
 * which runs one query by all names and all phones. getSuspectData then narrows the rows to exact
 * (name, phone) pairs, and showSimilarPage leaves out the file's own resume.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

/**
 * 疑似相同简历：姓名和手机号都相同的其他标准简历
 */
public class AppFileSRHelper {
    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tstpm_stdrsm");
    private static final String FORM_SIMILAR_RSM = "tspr_similarresume";

    // 标准简历ID -> 是否有疑似相同简历
    public static Map<Long, Boolean> getSuspectData(Collection<Long> stdRsmIds) {
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("id,name,phone", new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        // The query can return cross matches: A (Li, 138) and B (Wang, 139) also bring in a row
        // (Li, 139). Grouping by the exact pair keeps that row under its own key, so it counts for
        // neither A nor B.
        Map<List<String>, Long> sameCounts = Arrays.stream(querySameRsms(stdRsms))
                .collect(Collectors.groupingBy(AppFileSRHelper::nameAndPhone, Collectors.counting()));
        Map<Long, Boolean> suspectData = new HashMap<>(stdRsms.length);
        for (DynamicObject stdRsm : stdRsms) {
            // Each resume matches itself, so a count above 1 means at least one other resume has
            // the same pair.
            suspectData.put(stdRsm.getLong("id"), sameCounts.get(nameAndPhone(stdRsm)) > 1);
        }
        return suspectData;
    }

    // 弹出候选人档案的疑似相同简历
    public static void showSimilarPage(Long appFileId, IFormView view) {
        long stdRsmId = AppFileHelper.queryOne(appFileId).getLong("stdrsm.id");
        List<Long> similarIds = Arrays.stream(querySameRsms(new DynamicObject[]{STD_RSM_HELPER.queryOne(stdRsmId)}))
                .map(rsm -> rsm.getLong("id")).filter(id -> id != stdRsmId).collect(Collectors.toList());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_SIMILAR_RSM);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.setCustomParam("stdRsmIds", similarIds);
        view.showForm(showParameter);
    }

    private static DynamicObject[] querySameRsms(DynamicObject[] stdRsms) {
        List<String> names = Arrays.stream(stdRsms).map(rsm -> rsm.getString("name")).collect(Collectors.toList());
        List<String> phones = Arrays.stream(stdRsms).map(rsm -> rsm.getString("phone")).collect(Collectors.toList());
        return STD_RSM_HELPER.query("id,name,phone", new QFilter[]{new QFilter("name", "in", names), new QFilter("phone", "in", phones)});
    }

    private static List<String> nameAndPhone(DynamicObject stdRsm) {
        return Arrays.asList(stdRsm.getString("name"), stdRsm.getString("phone"));
    }
}
