/*
 * Drives an interview-evaluation form that embeds a custom questionnaire control and collects
 * answers from it. On open, initData loads the questionnaire structure, plus any saved answers in
 * view or edit mode, and sends it to the control as JSON. Save and submit clicks are relayed to
 * the control, which sends its answers back through customEvent; the answers are cached in the
 * page cache and replayed as a platform operation. beforeDoOperation re-checks the stored
 * evaluation status before dispatching to the save or submit handler, and afterDoOperation returns
 * the outcome to the parent page. The page-cache flags isUpdata and isConfirmedClose decide
 * whether closing asks about unsaved changes.
 */
package kd.tsc.tspr.formplugin.web.intv;

import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tspr.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvAppfileTaskHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvEvlHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvevlansHelper;
import kd.tsc.tspr.business.domain.intv.service.oprecord.IntvOpRecordService;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.QuestionnaireHelper;
import kd.tsc.tsrbd.business.domain.intv.service.questionnaire.question.QuestionContext;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;
import kd.tsc.tsrbd.common.entity.evalform.OptionGroup;
import kd.tsc.tsrbd.common.entity.evalform.SubjectGroup;

import org.apache.commons.lang3.StringUtils;

public class IntvEvlBaseEdit extends HRDataBaseEdit implements ClickListener, UploadListener {

    /**
     * Key of the draft/save button; also reused as the callback id of the submit confirmation,
     * which confirmCallBack matches on.
     */
    private static final String KEY_BTNSAVE = "btnsave";
    /**
     * Key under which afterDoOperation reports to the parent page whether a submit succeeded.
     */
    public static final String CHANGE = "change";   //操作成功文件流转环节的刷新标识
    /**
     * Key in the map returned to the parent that carries the interview status read from the
     * tspr_argintv record.
     */
    public static final String INTVSTS = "intvsts";// 应用环节任务的状态
    /**
     * Name of the operation variable that marks a submit as already confirmed by the user, so
     * submit does not ask again.
     */
    public static final String CONFIRM = "confirm";

    /**
     * Maps operation keys to handlers; messageHandle looks them up by operate key, and other
     * operations pass through untouched.
     */
    public IntvEvlBaseEdit() {
        operateHandlers.put("save", this::save);
        operateHandlers.put("submit", this::submit);
    }

    //面试评价结果字段key
    public static final String INTVEVLRSLT = "intvevlrslt";
    /**
     * Used only to record failures of the post-submit interaction logging, which are swallowed so
     * the submit result still reaches the parent.
     */
    private static final Log logger = LogFactory.getLog(IntvEvlBaseEdit.class);
    /**
     * This instance's "save" and "submit" handlers, filled by the constructor after the field is
     * initialised.
     */
    private final HashMap<String, Consumer<BeforeDoOperationEventArgs>> operateHandlers = new HashMap<>(4);

    @Override
    public void registerListener(EventObject evt) {
        // The save button key is registered twice here, once through the constant and once as a
        // literal.
        super.registerListener(evt);
        this.addClickListeners(KEY_BTNSAVE);// 【设置为草稿】按钮
        this.addClickListeners("btnsubmit", "btnsave");// 【提交】，新增或编辑界面【保存】
        //附件面板添加上传监听事件
        AttachmentPanel panel = this.getView().getControl("attachmentpanelap");
        // Any upload to the attachment panel marks the form as changed through afterUpload.
        panel.addUploadListener(this);
    }

    /**
     * 新增
     *
     * @param evt
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        // New records go straight to initData, without the status check that initHandle performs.
        this.initData();
    }

    @Override
    public void afterLoadData(EventObject evt) {
        // Loaded records are shown in add-new status as well, before the custom parameters are
        // processed.
        this.getView().setStatus(OperationStatus.ADDNEW);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Passes the custom parameters so that initialisation only happens when the form was
        // opened with parameters.
        this.initHandle(customParams);
    }

    public void initHandle(Map<String, Object> customParams) {
        // With no custom parameters, nothing is initialised, so the isUpdata flag stays unset and
        // beforeClosed treats the page as changed.
        if (customParams.size() > 0) {
            //initData
            this.initData();
            //校验接口评价是否发生变更
            DynamicObject intvObj = this.getModel().getDataEntity();
            // A non-null message means the evaluation cannot be edited in its current state; null
            // means it may proceed.
            String message = IntvEvlHelper.getInstance().checkIntvEvlStatus(intvObj);
            this.messageHandle(message);
        }
    }

    public void messageHandle(String message) {
        // The "already evaluated" message is deliberately not shown on open, so an evaluated
        // record can still be viewed quietly; any other message is shown as an error.
        if (message != null && !HRStringUtils.equals(message, ResManager.loadKDString("面试信息“已被评价”。", "IntvEvlBaseEdit_0", "tsc-tspr-formplugin", new Object[0]))) {
            this.getView().showErrorNotification(message);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The operation key of this source picks the handler in operateHandlers.
        FormOperate operate = (FormOperate) args.getSource();
        DynamicObject intvObj = this.getModel().getDataEntity();
        // 防止刷新后允许提交
        DynamicObject byId = IntvEvlHelper.getInstance().findById(intvObj.getLong("id"));
        String message = IntvEvlHelper.getInstance().checkIntvEvlStatus(byId);
        // Delegates to the overload that either blocks the operation or runs its handler.
        this.messageHandle(args, operate, message);
    }

    public void messageHandle(BeforeDoOperationEventArgs args, FormOperate operate, String message) {
        // Any status message blocks every operation, not just submit, and hides the submit, save
        // and cancel buttons so the user cannot retry.
        if (message != null) {
            //隐藏提交、取消按钮
            this.getView().setVisible(false,"btnsubmit","btnsave","btncancel");
            this.getView().showErrorNotification(message);
            args.setCancel(true);
        } else {
            //根据按钮key选择实现
            Consumer<BeforeDoOperationEventArgs> consumer = this.operateHandlers.get(operate.getOperateKey());
            // Operations without a registered handler continue unchanged.
            if (consumer != null) {
                consumer.accept(args);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        // Clicks only ask the custom control for its data; the actual save or submit starts later,
        // when the control answers through customEvent.
        super.click(evt);
        // 点击保存、提交后,向表单返回信号，标记保存或者提交
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, KEY_BTNSAVE)) {
            CustomControl customcontrol = this.getControl("customcontrolap");
            Map data = new HashMap();
            // A fresh random number makes each click send a different value, so repeated clicks on
            // the same button still change the control's data.
            data.put("save",new SecureRandom().nextInt());
            customcontrol.setData(data);
        } else if (HRStringUtils.equals(key, "btnsubmit")) {
            CustomControl customcontrol = this.getControl("customcontrolap");
            Map data = new HashMap();
            data.put("submit",new SecureRandom().nextInt());
            customcontrol.setData(data);
        }
    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        // Events with empty arguments are ignored.
        if (HRStringUtils.isNotEmpty(evt.getEventArgs())) {
            // Only events from the questionnaire control in edit mode are acted on; in preview,
            // select or view mode the control's events do nothing here.
            if (HRStringUtils.equals(evt.getKey(), "customcontrolap") && HRStringUtils.equals(getUrlParam("sourceType"), "edit")) {
                // Caches the control's JSON answers; createOperateOption and submit read them back
                // from the page cache under this key.
                this.getPageCache().put("customlabeldata", evt.getEventArgs());
                this.operateHandle(evt.getEventName());
            }
        }
    }

    public void operateHandle(String eventName) {
        // "save" and "submit" each start the operation of the same name, carrying the cached
        // answers; "cache" only marks the form as changed, and other names are ignored.
        if (eventName.equals("save")) {
            this.opSave("save", this.createOperateOption());
        } else if (HRStringUtils.equals(eventName, "submit")) {
            this.opSave("submit", this.createOperateOption());
        } else if (HRObjectUtils.equals(eventName, "cache")) {
            this.getPageCache().put("isUpdata", "1");
        }
    }

    /**
     * 属性改变.
     *
     * @param evt
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // Only the property name matters; the old and new values are not inspected.
        String fieldName = evt.getProperty().getName();
        this.changeHandle(fieldName);
    }

    public void changeHandle(String fieldName) {
        // Choosing an evaluation result hides the "result required" tip that visibleHandle shows
        // when a submit fails, and marks the form as changed.
        if (HRStringUtils.equals(fieldName, INTVEVLRSLT)) {
            this.getView().setVisible(false, "intvrsetip");
            this.getPageCache().put("isUpdata", "1");
        } else if (HRStringUtils.equals(fieldName, "interviewcontent")) {
            this.getPageCache().put("isUpdata", "1");
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        // Uploads count as unsaved changes; removals leave the flag as it is.
        this.getPageCache().put("isUpdata", "1");
    }

    @Override
    public void afterRemove(UploadEvent evt) {

    }

    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Yes answer acts; Cancel leaves both the form and the pending submit untouched.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // The submit confirmation reruns submit with the confirm variable set, so on the
            // second pass submit skips the dialog and lets the operation run.
            if (HRStringUtils.equals("btnsave", messageBoxClosedEvent.getCallBackId())) {
                OperateOption operateOption = this.createOperateOption();
                operateOption.setVariableValue(CONFIRM, "true");
                this.opSave("submit", operateOption);
            } else if (HRStringUtils.equals("closeConfirm", messageBoxClosedEvent.getCallBackId())) {
                // The flag lets beforeClosed skip its unsaved-changes check when close is called
                // again on the next line.
                this.getPageCache().put("isConfirmedClose", "1");
                this.getView().close();
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {

        String operateKey = evt.getOperateKey();
        //变更刷新参数
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        map.put("change", Boolean.FALSE);
        if (HRStringUtils.equals(operateKey, "submit")) {
            OperationResult opResult = evt.getOperationResult();
            // 操作成功
            if (opResult != null && opResult.isSuccess()) {
                map.put("change", Boolean.TRUE);
                Object evlCont = this.getModel().getValue("interviewcontent"); // 面试评价内容
                Object intvRslt = this.getModel().getValue("intvevlrslt"); // 面试评价结果
                Object intvEvlTime = this.getModel().getValue("interviewevaluationtime"); // 面试评价时间
                Object interviewstatus = this.getModel().getValue("interviewstatus");
                //面试任务
                Long argId = this.getModel().getDataEntity().getDynamicObject("argintv").getLong("id");
                DynamicObject dynamicObject = ArgIntvHelper.selectById(argId, "tspr_argintv");
                Object intvsts = dynamicObject.get("interviewstatus");

                map.put("interviewcontent", evlCont);
                map.put("intvevlrslt", intvRslt);
                map.put("interviewevaluationtime", intvEvlTime);
                map.put("interviewstatus", interviewstatus);
                map.put(INTVSTS, intvsts);

                //关闭操作成功弹框
                evt.getOperationResult().setShowMessage(false);

                // Failures from here on are only logged, so logging problems never undo or hide
                // the successful submit.
                try {
                    //评价交互->自动生成流转环节
                    IntvOpRecordService.getInstance().intvOp(Collections.singletonList(this.getModel().getDataEntity(true)));
                    // 交互日志 begin
                    long appfileTaskID = this.getModel().getDataEntity().getDynamicObject("appfiletask").getLong("id");
                    // Queries the task by its own id; the first row is used as the task.
                    DynamicObject[] queryAppfiletasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks("id,application,intvevlstatus,argintv", new QFilter("id", "=", appfileTaskID));
                    DynamicObject queryAppfiletask = queryAppfiletasks[0];
                    DynamicObject application = queryAppfiletask.getDynamicObject("application");
                    String title = queryAppfiletask.getDynamicObject("argintv").getString("interviewtitle");
                    String intvevlstatus = queryAppfiletask.getString("intvevlstatus");
                    // Interaction logging is skipped when the task has no evaluation status.
                    if(null != intvevlstatus && intvevlstatus.length() != 0) {
                        String status;
                        // 根据评价状态（A：通过，B:不通过，C：待定面试）
                        if(intvevlstatus.equals("A")) {
                            status = ResManager.loadKDString("通过", "evaluaIionResult_0", "tsc-tspr-formplugin", new Object[0]);
                        } else if(intvevlstatus.equals("B")) {
                            status = ResManager.loadKDString("不通过", "evaluaIionResult_1", "tsc-tspr-formplugin", new Object[0]);
                        } else {
                            status = ResManager.loadKDString("待定", "evaluaIionResult_2", "tsc-tspr-formplugin", new Object[0]);
                        }
                        // 记录交互日志：自动提交交互记录
                        IntvOpRecordService.getInstance().autoPathOR(application, status, title);
                    }
                    // 交互日志 end
                } catch (Exception ex) {
                    logger.error("【interview evaluation error】 : ", ex);
                }
            }
            // 重置参数
            this.getPageCache().put("isUpdata", "0");
        } else if (HRStringUtils.equals(operateKey, "save")) {
            this.getPageCache().put("isUpdata", "0");
        }
        // The parent page receives the map after every operation, whatever its key.
        this.getView().returnDataToParent(map);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        // Clears the model's own dirty state, so whether the close prompt appears rests only on
        // the page-cache flags below.
        evt.setSkipNoField(true);
        this.getModel().setDataChanged(false);
        // Set by confirmCallBack after the user agreed to discard changes, letting the second
        // close pass.
        if (HRStringUtils.equals(this.getPageCache().get("isConfirmedClose"), "1")) {
            return;
        } else if (!HRStringUtils.equals(this.getPageCache().get("isUpdata"), "0") && !HRStringUtils.equals(this.getUrlParam("sourceType"), "preview") && !HRStringUtils.equals(this.getUrlParam("sourceType"), "select")) {
            // Cancels this close; the page closes only if the user answers Yes and confirmCallBack
            // closes it again.
            evt.setCancel(true);
            this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "IntvEvlBaseEdit_1", "tsc-tspr-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("closeConfirm", this));
        }
    }

    /**
     * 新增或编辑时默认携带面试信息
     */
    private void initData() {
        // The questionnaire id from the opening parameters is stored on the model under
        // intvevlqunrid.
        Object intvevlqunrID = this.getView().getFormShowParameter().getCustomParam("evlFormId");

        this.getModel().setValue("intvevlqunrid", intvevlqunrID);
        this.getView().setVisible(false, "intvrsetip");
        // Resets both flags before the control is filled, so the fresh page starts unchanged and
        // not yet confirmed for close.
        this.setCurPageCache();
        this.fillEvlForm();
    }

    /**
     * 设置初始缓存
     */
    private void setCurPageCache() {
        this.getPageCache().put("isUpdata", "0");
        this.getPageCache().put("isConfirmedClose", "0");
    }

    /**
     * 填写评价表单
     */
    private void fillEvlForm() {
        String pageType = this.getUrlParam("sourceType");
        // evlId identifies the saved answers and evlFormId the questionnaire; both come from the
        // opening parameters.
        String evlId = this.getUrlParam("evlId");
        String evlFormId = this.getUrlParam("evlFormId");
        String customEvtName = "initData";
        Gson gson = new Gson();
        String evlJson = this.pageTypeHandle(pageType,evlId,evlFormId,gson,customEvtName);
        CustomControl customcontrol = this.getControl("customcontrolap");
        Map customParam = new HashMap();
        // View pages use a separate event name, so the control can render the answers read-only.
        if ("view".equals(pageType)) {
            customEvtName = "initDataView";
        }

        // Unknown page types produce an empty string, which is sent as an empty JSON array so the
        // control always receives valid JSON.
        customParam.put(customEvtName, HRStringUtils.isEmpty(evlJson) ? "[]" : evlJson);
        customcontrol.setData(customParam);
    }

    public String pageTypeHandle(String pageType, String evlId, String evlFormId, Gson gson, String customEvtName) {
        String evlJson = "";
        // Fixed style value applied to the question control and its panel on preview and select
        // pages, where the form is display-only.
        final String disableStyle = "eyJ0eXBlIjowLCJjb250ZW50IjoiJHtwb2ludGVyLWV2ZW50czogbm9uZTt9In0=";
        if (HRStringUtils.equals(pageType, "preview")) {
            // Preview takes title, description and content straight from the caller's previewData
            // map, without reading any questionnaire.
            Map<String, String> previewData = (Map)this.getView().getFormShowParameter().getCustomParam("previewData");
            this.getModel().setValue("evltitle", previewData.get("name"));
            this.getModel().setValue("evldesc", previewData.get("desc"));
            evlJson = previewData.get("content");
            this.getView().setVisible(true, "operatepanel", "btnclose");

            Map<String, Object> cstylesMap = new HashMap(16);
            cstylesMap.put("cstyles", disableStyle);
            this.getView().updateControlMetadata("customcontrolap", cstylesMap);
            this.getView().updateControlMetadata("flexpanelap7", cstylesMap);
        } else if (HRStringUtils.equals(pageType, "select")) {
            // Select shows the bare questionnaire without answers.
            List<InspectDimensGroup> evlConfigData = this.getEvlConfigData(evlFormId);
            this.setEvlFormTitle(evlFormId);
            evlJson = gson.toJson(evlConfigData, List.class);
            Map<String, Object> cstylesMap = new HashMap(16);
            cstylesMap.put("cstyles", disableStyle);
            this.getView().updateControlMetadata("customcontrolap", cstylesMap);
            this.getView().updateControlMetadata("flexpanelap7", cstylesMap);
        } else if (HRStringUtils.equals(pageType, "view")) {
            // View merges saved answers into the structure, hides the editing buttons and disables
            // the panel.
            List<InspectDimensGroup> evlConfigData = this.getEvlConfigData(evlFormId);
            this.setEvlFormTitle(evlFormId);
            evlConfigData = this.setResToEvlFormSys(evlId, evlFormId, evlConfigData);
            evlJson = gson.toJson(evlConfigData, List.class);
            this.getView().setVisible(false, "btnsubmit", "btnsave", "btncancel");
            this.getView().setVisible(true, "operatepanel", "btnclose");
            this.getView().setEnable(false, "flexpanelap7");
        } else if (HRStringUtils.equals(pageType, "edit")) {
            // Edit also merges saved answers but shows the submit, save and cancel buttons and
            // hides close.
            List<InspectDimensGroup> evlConfigData = this.getEvlConfigData(evlFormId);
            this.setEvlFormTitle(evlFormId);
            evlConfigData = this.setResToEvlFormSys(evlId, evlFormId, evlConfigData);
            evlJson = gson.toJson(evlConfigData, List.class);
            this.getView().setVisible(false, "btnclose");
            this.getView().setVisible(true, "operatepanel", "btnsubmit", "btnsave", "btncancel");
        }
        return evlJson;
    }

    /**
     * 设置评价表单标题和描述
     */
    public void setEvlFormTitle(String evlFormId) {
        // A questionnaire that is not found leaves the title and description as they were.
        DynamicObject evlFormData = QuestionnaireHelper.findQuestionnaireById(evlFormId);
        if (evlFormData != null) {
            this.getModel().setValue("evltitle", evlFormData.getString("name"));
            this.getModel().setValue("evldesc", evlFormData.getString("description"));
        }

    }

    /**
     * 暂存信息因为url传递，需要与url传递信息同步
     */
    private String getUrlParam(String attr) {
        Object res = this.getView().getFormShowParameter().getCustomParam(attr);
        // Missing or empty parameters become "", otherwise the value's string form, so callers can
        // compare without null checks.
        return HRObjectUtils.isEmpty(res) ? "" : res + "";
    }

    /**
     * 查询装配评价表单评估配置
     */
    public List<InspectDimensGroup> getEvlConfigData(String evlId) {
        // Builds a three-level tree of dimensions, questions and options, each level sorted by its
        // index.
        DynamicObject[] inspects = QuestionnaireHelper.findInspectDimOpByQuestionnaireId(evlId);
        List<InspectDimensGroup> evalForm = new ArrayList(inspects.length);
        // These working lists are reused for every question and dimension; each is copied into a
        // new sorted list before being cleared.
        List<SubjectGroup> subjects = new ArrayList();
        List<OptionGroup> options = new ArrayList();
        for (DynamicObject inspect : inspects) {
            InspectDimensGroup inspectDimensGroup = new InspectDimensGroup();
            inspectDimensGroup.setId(inspect.getString("id"));
            inspectDimensGroup.setTitle(inspect.getString("name"));
            inspectDimensGroup.setDescription(inspect.getString("description"));
            inspectDimensGroup.setIndex(inspect.getInt("index"));
            DynamicObjectCollection questionentry = inspect.getDynamicObjectCollection("questionentry");
            for (DynamicObject question : questionentry) {
                SubjectGroup subjectGroup = new SubjectGroup();
                subjectGroup.setqId(question.getString("id"));
                subjectGroup.setqTitle(question.getString("questioncontent"));
                subjectGroup.setqDesc(question.getString("questiondesc"));
                subjectGroup.setIsReqComment(question.getBoolean("requiredcomment"));
                subjectGroup.setIsRequired(question.getBoolean("required"));
                // The question type code is turned into a type name through the strategy map;
                // subjecyTypeHandle later compares this name with "simpleAnswer".
                subjectGroup.setType(QuestionContext.getStrategyMap().get(question.getString("questiontype")).getQuestionTypeName());
                subjectGroup.setIsHaveComment(question.getBoolean("enablecomment"));
                subjectGroup.setIndex(question.getInt("seq"));
                DynamicObjectCollection optionsubentry = question.getDynamicObjectCollection("optionsubentry");
                addOptionGroup(optionsubentry, options);
                // Sorting by seq orders the options: seq 3, 1, 2 yields items in the order 1, 2,
                // 3.
                subjectGroup.setItems(options.stream().sorted(Comparator.comparing(OptionGroup::getIndex)).collect(Collectors.toList()));
                // Clearing is needed because addOptionGroup appends; otherwise the next question
                // would also get this question's options.
                options.clear();
                subjects.add(subjectGroup);
            }
            inspectDimensGroup.setContent(subjects.stream().sorted(Comparator.comparing(x -> x.getIndex())).collect(Collectors.toList()));
            subjects.clear();
            evalForm.add(inspectDimensGroup);
        }
        // Dimensions are returned in index order, whatever order the query returned them in.
        return evalForm.stream().sorted(Comparator.comparing(InspectDimensGroup::getIndex)).collect(Collectors.toList());
    }

    /**
     * 处理选项
     *
     * @param optionsubentry
     */
    private void addOptionGroup(DynamicObjectCollection optionsubentry, List<OptionGroup> options) {
        // Appends one group per option with its id, name and seq; sorting is left to the caller.
        for (DynamicObject option : optionsubentry) {
            OptionGroup optionGroup = new OptionGroup();
            optionGroup.setsId(option.getString("id"));
            optionGroup.setName(option.getString("optionname"));
            optionGroup.setIndex(option.getInt("seq"));
            options.add(optionGroup);
        }

    }

    /**
     * 装配评价表单现有的评价内容数据到评估配置上
     *
     * @param evlConfigData
     * @return
     */
    private List<InspectDimensGroup> setResToEvlFormSys(String evlId, String evlFormId, List<InspectDimensGroup> evlConfigData) {
        // Each stored answer row names its dimension and question by id; the matching question in
        // the tree receives the answer.
        DynamicObject[] resDatas = IntvevlansHelper.findIntevVlans(evlId, evlFormId);
        for (DynamicObject resData : resDatas) {
            String inspectdimId = resData.getString("inspectdim");
            String inspectquId = resData.getString("inspectqu");
            // Dimensions and questions are looked up by string id, taking the first match.
            InspectDimensGroup inspectDimensGroup = evlConfigData.stream().filter(inspectItem -> HRStringUtils.equals(inspectItem.getId(), inspectdimId)).findFirst().get();
            SubjectGroup subjectGroup = inspectDimensGroup.getContent().stream().filter(subjectItem -> HRStringUtils.equals(subjectItem.getqId(), inspectquId)).findFirst().get();
            String subjectType = subjectGroup.getType();
            this.subjecyTypeHandle(resData, subjectGroup, subjectType);
        }
        // Returns the same list it was given, now carrying the answers.
        return evlConfigData;
    }

    public void subjecyTypeHandle(DynamicObject resData, SubjectGroup subjectGroup, String subjectType) {
        // Simple-answer questions take free text; all other types take a comment plus one selected
        // option.
        if (HRStringUtils.equals(subjectType, "simpleAnswer")) {
            subjectGroup.setSubAnswer(resData.getString("subanswer"));
        } else {
            subjectGroup.setSubComment(resData.getString("comment"));
            String optionId = resData.getString("suboption");
            // Marks the chosen option as checked, so the control shows the saved choice.
            OptionGroup optionGroup = subjectGroup.getItems().stream().filter(optionItem -> HRStringUtils.equals(optionItem.getsId(), optionId)).findFirst().get();
            optionGroup.setChecked(true);
        }
    }

    /**
     * Save needs no validation, so the operation always proceeds.
     */
    private void save(BeforeDoOperationEventArgs args) {
    }

    private void submit(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        // 自定义消息
        String customlabeldata = this.getPageCache().get("customlabeldata");
        Gson gson = new Gson();
        // Gson parses the cached control answers into a map; isTestPass and notFillDimens are read
        // from it.
        Map<String, Object> evlResData = gson.fromJson(customlabeldata, Map.class);
        Object intvevlrslt = this.getModel().getValue("intvevlrslt");

        // Shows the "result required" tip when no interview result was chosen.
        this.visibleHandle(intvevlrslt);
        Boolean intvRes = HRObjectUtils.isEmpty(this.getModel().getValue("intvevlrslt")); // 面试结果

        // 提交本次操作不用阻止
        if ((Boolean) evlResData.get("isTestPass") && !intvRes) {
            //初始化参数
            RefObject<String> afterConfirm = new RefObject<>();
            // On the first attempt the confirm variable is absent, so the dialog is shown and the
            // operation cancelled; on the rerun from confirmCallBack it is present and the submit
            // goes ahead.
            if (!operate.getOption().tryGetVariableValue(CONFIRM, afterConfirm)) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(KEY_BTNSAVE, this);
                this.getView().showConfirm(ResManager.loadKDString("提交后不可修改，请确认提交", "IntvEvlBaseEdit_3", "tsc-tspr-formplugin", new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
                args.setCancel(true);
            }
            return;
        }

        // Collects the names of the unfilled dimensions, plus the result when it is missing, for
        // the tip.
        ArrayList<String> dimensArr = new ArrayList();
        dimensArr = this.getDimensArrHandle(evlResData,intvRes,dimensArr);
        // The names are joined with "、"; for notFillDimens ["A","B"] and no result, the tip lists
        // A、B、面试结果.
        this.getView().showTipNotification(ResManager.loadKDString("请按要求填写评价维度%s", "IntvEvlBaseEdit_2", "tsc-tspr-formplugin", new Object[]{StringUtils.join(dimensArr, "、")}));
        args.setCancel(true);
    }

    public ArrayList<String> getDimensArrHandle(Map<String, Object> evlResData,Boolean intvRes,ArrayList<String> dimensArr) {
        // Gson turns a JSON array into an ArrayList, so the control's list of unfilled dimension
        // names replaces the empty list passed in.
        if ((evlResData.get("notFillDimens")) != null) {
            dimensArr = (ArrayList<String>) evlResData.get("notFillDimens");
        }
        // A missing interview result is added as an extra entry after the dimension names.
        if (intvRes) {
            dimensArr.add("面试结果");
        }
        return dimensArr;
    }

    public void visibleHandle(Object intvevlrslt) {
        // The tip is only ever shown here; changeHandle hides it again once a result is chosen.
        if (HRObjectUtils.isEmpty(intvevlrslt)) {
            this.getView().setVisible(true, "intvrsetip");
        }
    }

    private void opSave(String option, OperateOption operateOption) {
        // Runs the named operation through the view, which in turn triggers beforeDoOperation and
        // afterDoOperation.
        this.getView().invokeOperation(option, operateOption);
    }

    private OperateOption createOperateOption() {
        OperateOption operateOption = OperateOption.create();
        // Carries the control answers cached by customEvent into the operation option.
        operateOption.setVariableValue("customlabeldata", this.getPageCache().get("customlabeldata"));
        return operateOption;
    }
}
