/*
 * Supports quality checks on candidate files, which are stored as tspr_qacheck rows. Callers first
 * check the user's right against the file's create org and ask whether checks already exist. The
 * confirm text says that going on discards them, which is what desertQACheck does. startTask then
 * creates a temporary check for a chosen user, taking the evaluation form from the file's
 * position. The check page rebuilds the form with getEvlConfigData and fills in saved answers with
 * setResToEvlFormSys. submitData writes the outcome to the parent view's model and submits it.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.qacheck.QACheckDataHelper;
import kd.tsc.tspr.business.domain.appfile.qacheck.QACheckKDStringHelper;
import kd.tsc.tspr.common.constants.appfile.qacheck.AppFileQACheckConstants;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.QuestionContext;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * QA checks of candidate files (tspr_qacheck): rights, starting and discarding checks, the questionnaire they are
 * filled in on and their submit.
 */
public class AppFileQACheckHelper {
    private static final String APP_NUMBER = "tssrm";
    // 质检权限项
    private static final String PERM_ITEM_QA = "4715a0df000000ac";
    private static final HRBaseServiceHelper QA_CHECK_HELPER = new HRBaseServiceHelper("tspr_qacheck");
    private static final HRBaseServiceHelper USER_HELPER = new HRBaseServiceHelper("bos_user");

    /**
     * 可以质检的人员：持有质检权限的用户
     */
    public static List<Long> getAllHRPersonIds() {
        // Reads every grant row of the QA permission item and keeps each user once, so a user
        // granted the item several times appears a single time, in first-seen order.
        DynamicObject[] grants = new HRBaseServiceHelper("perm_userperm").query("user", new QFilter[]{new QFilter("permitem", "=", PERM_ITEM_QA)});
        return Arrays.stream(grants).map(grant -> grant.getLong("user")).distinct().collect(Collectors.toList());
    }

    /**
     * 当前用户对档案创建组织的质检权限
     */
    public static OperationResult validateAppFileQARight(String entityId, Long appFileId) {
        OperationResult result = new OperationResult();
        // The file's create org decides the right; AppFileRightHelper lists every org of the view
        // when the user holds the item for all orgs, so such a user always passes.
        long createOrg = AppFileHelper.queryOne(appFileId).getLong("createorg");
        if (!AppFileRightHelper.getAllPermOrg(APP_NUMBER, entityId, TSCRequestContext.getUserId(), PERM_ITEM_QA).contains(createOrg)) {
            result.setSuccess(false);
            result.setMessage(QACheckKDStringHelper.notHaveRight());
        }
        return result;
    }

    /**
     * 档案已有未废弃的质检单时询问是否废弃后继续，回调标识为key
     */
    public static boolean validateIsExistQa(Long appFileId, String key, AbstractFormPlugin plugin) {
        // Returns false when there is no existing check, so the caller goes on at once. Returns
        // true when a Yes/No confirm is open, and the caller must then wait for the callback named
        // by key on the plugin.
        if (QACheckDataHelper.getQACheckByAppFileId(appFileId).length == 0) {
            return false;
        }
        String message = ResManager.loadKDString("该应聘档案已有质检单，继续将废弃原质检单，是否继续？", "AppFileQACheckHelper_0", "tsc-tspr-business");
        plugin.getView().showConfirm(message, MessageBoxOptions.YesNo, new ConfirmCallBackListener(key, plugin));
        return true;
    }

    public static void desertQACheck(Long appFileId) {
        DynamicObject[] qaChecks = QACheckDataHelper.getQACheckByAppFileId(appFileId);
        // Every returned check is flagged, and then all of them are saved together in one call.
        for (DynamicObject qaCheck : qaChecks) {
            qaCheck.set("isdiscard", Boolean.TRUE);
        }
        QA_CHECK_HELPER.save(qaChecks);
    }

    /**
     * 发起他人质检任务：暂存的质检单，任务号取自单据id
     */
    public static void startTask(Long appFileId, DynamicObject qaUser) {
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        DynamicObject qaCheck = QA_CHECK_HELPER.generateEmptyDynamicObject();
        qaCheck.set("appfile", appFile);
        qaCheck.set("recrustg", appFile.get("recrustg"));
        // The map has no entry when the position sets no evaluation form, so evlform is then set
        // to null.
        qaCheck.set("evlform", getEvlFormIdByAppFile(new DynamicObject[]{appFile}).get(appFileId));
        qaCheck.set("handler", qaUser);
        qaCheck.set("creator", USER_HELPER.queryOne(TSCRequestContext.getUserId()));
        qaCheck.set("createtime", new Date());
        qaCheck.set("auditstatus", AppFileQACheckConstants.AuditStatus.TEMP.getStatus());
        // The value returned by the first saveOne follows the "QA" prefix. The row must therefore
        // be saved once before the task number exists and once more to store it.
        qaCheck.set("flowtasknum", "QA" + QA_CHECK_HELPER.saveOne(qaCheck));
        QA_CHECK_HELPER.saveOne(qaCheck);
    }

    /**
     * 档案id -> 档案职位上设置的质检评估表id；职位未设置的档案不在其中
     */
    public static Map<Long, Long> getEvlFormIdByAppFile(DynamicObject[] appFiles) {
        Map<Long, Long> evlForms = new HashMap<>(appFiles.length);
        for (DynamicObject appFile : appFiles) {
            // Reads through the position reference, so the passed files must carry
            // position.qaevlform; 0 means no form is set and the file is skipped.
            long evlFormId = appFile.getLong("position.qaevlform");
            if (evlFormId != 0L) {
                evlForms.put(appFile.getLong("id"), evlFormId);
            }
        }
        return evlForms;
    }

    /**
     * 评估表的考察维度（按序），题目按seq、选项按seq排序
     */
    public static List<InspectDimensGroup> getEvlConfigData(Long evlFormId) {
        // Dimensions keep the order QuestionnaireHelper returns, and only questions and options
        // are sorted here. The form id is passed as its decimal string, e.g. 1001 becomes "1001".
        return Arrays.stream(QuestionnaireHelper.findInspectDimOpByQuestionnaireId(String.valueOf(evlFormId))).map(inspect -> {
            InspectDimensGroup group = new InspectDimensGroup();
            group.setId(inspect.getString("id"));
            group.setTitle(inspect.getString("name"));
            group.setDescription(inspect.getString("description"));
            group.setIndex(inspect.getInt("index"));
            group.setContent(inspect.getDynamicObjectCollection("questionentry").stream().map(AppFileQACheckHelper::toSubjectGroup)
                    .sorted(Comparator.comparing(SubjectGroup::getIndex)).collect(Collectors.toList()));
            return group;
        }).collect(Collectors.toList());
    }

    private static SubjectGroup toSubjectGroup(DynamicObject question) {
        SubjectGroup subject = new SubjectGroup();
        subject.setqId(question.getString("id"));
        subject.setqTitle(question.getString("questioncontent"));
        subject.setqDesc(question.getString("questiondesc"));
        subject.setIsReqComment(question.getBoolean("requiredcomment"));
        subject.setIsRequired(question.getBoolean("required"));
        // The question type code must have an entry in QuestionContext's strategy map. The type
        // name stored here is what setResToEvlFormSys compares with "simpleAnswer".
        subject.setType(QuestionContext.getStrategyMap().get(question.getString("questiontype")).getQuestionTypeName());
        subject.setIsHaveComment(question.getBoolean("enablecomment"));
        subject.setIndex(question.getInt("seq"));
        subject.setItems(question.getDynamicObjectCollection("optionsubentry").stream().map(option -> {
            OptionGroup optionGroup = new OptionGroup();
            optionGroup.setsId(option.getString("id"));
            optionGroup.setName(option.getString("optionname"));
            optionGroup.setIndex(option.getInt("seq"));
            return optionGroup;
        }).sorted(Comparator.comparing(OptionGroup::getIndex)).collect(Collectors.toList()));
        return subject;
    }

    /**
     * 把控件保存的作答（[{inspectdim, inspectqu, subanswer | comment, suboption}]）装配到评估配置上
     */
    @SuppressWarnings("rawtypes")
    public static void setResToEvlFormSys(String formData, List<InspectDimensGroup> evlConfigData) {
        // Answers are keyed by "dimension/question", e.g. dimension 11 and question 22 give
        // "11/22", matching group.getId() + "/" + subject.getqId(). Two answers with the same pair
        // make Collectors.toMap throw IllegalStateException.
        Map<String, Map> answers = SerializationUtils.fromJsonStringToList(formData, Map.class).stream()
                .collect(Collectors.toMap(answer -> answer.get("inspectdim") + "/" + answer.get("inspectqu"), answer -> answer));
        for (InspectDimensGroup group : evlConfigData) {
            for (SubjectGroup subject : group.getContent()) {
                Map answer = answers.get(group.getId() + "/" + subject.getqId());
                // A question without a saved answer keeps its empty state.
                if (answer == null) {
                    continue;
                }
                if ("simpleAnswer".equals(subject.getType())) {
                    subject.setSubAnswer((String) answer.get("subanswer"));
                } else {
                    subject.setSubComment((String) answer.get("comment"));
                    // Only options whose id equals the saved suboption are checked; the other
                    // options keep their flags.
                    subject.getItems().stream().filter(option -> option.getsId().equals(answer.get("suboption"))).forEach(option -> option.setChecked(true));
                }
            }
        }
    }

    /**
     * 把评估结果、作答和评语写到质检单上，由当前用户处理，并提交
     */
    public static void submitData(IFormView parentView, String result, String formData, String description) {
        IDataModel model = parentView.getModel();
        // The values are set on the parent view's model before the submit, so the submit operation
        // sees them.
        model.setValue("result", result);
        model.setValue("formdata", formData);
        model.setValue("description", description);
        model.setValue("handler", USER_HELPER.queryOne(TSCRequestContext.getUserId()));
        model.setValue("handletime", new Date());
        parentView.invokeOperation("submit");
    }

    /**
     * 质检信息页面：评估表、已保存的作答、结果、评语和单据id
     */
    public static void handleQAInfoShowParameter(DynamicObject bill, FormShowParameter showParameter) {
        showParameter.setFormId("tspr_qacheckinfo");
        showParameter.setCustomParam("evlform", bill.getLong("evlform"));
        showParameter.setCustomParam("formdata", bill.getString("formdata"));
        showParameter.setCustomParam("result", bill.getString("result"));
        showParameter.setCustomParam("description", bill.getString("description"));
        // The bill id is passed as a string, unlike evlform, which is passed as a long.
        showParameter.setCustomParam("billPkId", String.valueOf(bill.getLong("id")));
    }
}
