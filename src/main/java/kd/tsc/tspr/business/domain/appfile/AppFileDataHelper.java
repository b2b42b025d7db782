/*
 * Loads candidate files from tspr_appfile with only the fields a caller needs: a batch keyed by id
 * with name and resume photo, or one file with its position.
 */
package kd.tsc.tspr.business.domain.appfile;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppFileDataHelper {
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tspr_appfile");

    /**
     * 候选人档案id -> 档案(id, 姓名, 简历照片)
     */
    public static Map<Long, DynamicObject> getAppFileNameAndPhotoMap(List<Long> appFileIds) {
        // Each row carries id, name and the resume photo path, which
        // AppFileHeadHelper.setPicVisible reads.
        DynamicObject[] appFiles = APP_FILE_HELPER.query("id,name,appres.photo", new QFilter[]{new QFilter("id", "in", appFileIds)});
        // Keyed by the row's own id; requested ids with no file get no entry.
        return Arrays.stream(appFiles).collect(Collectors.toMap(appFile -> appFile.getLong("id"), appFile -> appFile));
    }

    /**
     * 候选人档案及其职位
     */
    public static DynamicObject queryAppFileById(Long appFileId) {
        return APP_FILE_HELPER.queryOne("id,name,position", appFileId);
    }
}
