/*
 * Hosts a custom evaluation control and mirrors what the user enters into a parent bill view.
 * afterCreateNewData loads dimension groups for the "evlform" param, merges any earlier answers
 * from "formdata", and sends them to the control as "initData" for a new bill or "initDataView"
 * otherwise, along with any preset result and description. Clicking OK pushes a "submit" command
 * to the control, and the control's "submit" event saves through submitData. It saves only when a
 * result is chosen and the test passed, and QA rights are checked only when the parent bill has no
 * flow task number; the parent then switches to view. The control's "cache" event and edits to
 * result or description copy the values into the parent model as they change.
 */
package kd.tsc.tspr.formplugin.web.appfile.qacheck;

import com.google.common.collect.Maps;

import java.security.SecureRandom;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.service.AppFileQACheckHelper;
import kd.tsc.tsrbd.common.entity.evalform.InspectDimensGroup;

/**
 * 评估信息页面：加载评估表单配置，提交评估结果并同步到父页面。
 */
public class AppFileQACheckInfoPlugin extends AbstractFormPlugin {

    private final static Log LOG = LogFactory.getLog(AppFileQACheckInfoPlugin.class);

    private static final String KEY_BTNOK         = "btnok";
    private static final String KEY_QACHECKRES    = "qacheckres";
    private static final String KEY_DESCRIPTION    = "description";

    private static final String KEY_CUSTOMCONTROLAP = "customcontrolap";

    @Override
    public void registerListener(EventObject eventObject) {
        addClickListeners(KEY_BTNOK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();

        if(HRStringUtils.equals(key, KEY_BTNOK)){
            CustomControl customcontrol = this.getControl(KEY_CUSTOMCONTROLAP);
            Map<String, Object> submitCmdMap = Maps.newHashMap();
            // A fresh random value makes each click's payload differ from the last; saving happens
            // later, when the control raises its own submit event.
            submitCmdMap.put("submit" , new SecureRandom().nextInt());
            customcontrol.setData(submitCmdMap);
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        LOG.info("qaCheckInfo.params:{}", customParams);
        Object evlFormObj = customParams.get("evlform");
        // evlform must be present and numeric, since toString and parseLong run on it unchecked.
        List<InspectDimensGroup> evlConfigData = AppFileQACheckHelper.getEvlConfigData(Long.parseLong(evlFormObj.toString()));

        Object formDataObj = customParams.get("formdata");
        if (!HRObjectUtils.isEmpty(formDataObj)) {
            // Earlier answers are written into the config groups before serialization, so the
            // control starts with them filled in.
            AppFileQACheckHelper.setResToEvlFormSys(formDataObj.toString(), evlConfigData);
        }

        String evlJson = SerializationUtils.toJsonString(evlConfigData);
        CustomControl customcontrolap = this.getControl(KEY_CUSTOMCONTROLAP);

        OperationStatus status = this.getView().getFormShowParameter().getStatus();

        // ADDNEW opens the control editable; any other status, such as VIEW, uses the read-only
        // init event.
        String customInitEventName =  status == OperationStatus.ADDNEW ? "initData" : "initDataView";
        Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(1);
        // An empty serialization is replaced with "[]" so the control always receives a JSON
        // array.
        customParam.put(customInitEventName, HRStringUtils.isEmpty(evlJson) ? "[]" : evlJson);
        customcontrolap.setData(customParam);

        Object result = customParams.get("result");
        if (!HRObjectUtils.isEmpty(result)) {
            this.getModel().setValue(KEY_QACHECKRES, result);
        }

        Object description = customParams.get("description");
        if (!HRObjectUtils.isEmpty(description)) {
            this.getModel().setValue(KEY_DESCRIPTION, description);
        }
    }

    @Override
    public void customEvent(CustomEventArgs evt) {
        super.customEvent(evt);
        String eventName = evt.getEventName();
        switch(eventName){
            case "submit":
                submit(evt.getEventArgs());
                break;
            case "cache":
                // A null evalResult leaves formData empty, which clears the parent's formdata
                // rather than leaving an older value there.
                Map<String,Object> argMap = (Map<String,Object>) SerializationUtils.fromJsonString(evt.getEventArgs(), Map.class);
                Object evlResult = argMap.get("evalResult");
                String formData = "";
                if (evlResult != null) {
                    formData = SerializationUtils.toJsonString(evlResult);
                }
                IFormView parentView = this.getView().getParentView();

                if (parentView != null) {
                    IDataModel model = parentView.getModel();
                    model.setValue("formdata",formData);
                }
                this.getView().sendFormAction(parentView);
                // 标记已缓存评估结果
                this.getPageCache().put("isUpdate", "1");
                break;
            default:
                break;
        }
    }

    private void submit(String eventArgs) {
        Map<String,Object> argMap = (Map<String,Object>) SerializationUtils.fromJsonString(eventArgs, Map.class);
        // hasResult is called first for its side effects: it pushes the result to the parent and
        // toggles the empty tip even when submission then stops.
        boolean hasResult = this.hasResult();
        // isTestPass must be a real Boolean true; a string "true" or a missing key makes the
        // submit return silently.
        if (!hasResult || !Boolean.TRUE.equals(argMap.get("isTestPass"))) {

            return;
        }

        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            DynamicObject billData = parentView.getModel().getDataEntity();
            // A non-empty flowtasknum marks the bill as pending in a flow, and then the rights
            // check below is skipped.
            boolean isPending = !HRStringUtils.isEmpty(billData.getString("flowtasknum"));

            if (!isPending) {
                boolean validate = false;
                // Without a grandparent view, validate stays false and the submit stops with no
                // message shown.
                if (parentView.getParentView() != null) {
                    OperationResult operationResult = AppFileQACheckHelper.validateAppFileQARight(
                            parentView.getParentView().getEntityId(), billData.getLong("appfile.id"));
                    if(operationResult.isSuccess()){
                        validate = true;
                    } else {
                        this.getView().showOperationResult(operationResult);
                    }
                }

                if (!validate) {
                    return;
                }
            }

            DynamicObject dataEntity = this.getModel().getDataEntity();
            Object evlResult = argMap.get("evalResult");
            String formData = "";
            if (evlResult != null) {
                formData = SerializationUtils.toJsonString(evlResult);
            }
            // The result code, the serialized answers and the comment are passed in that order; an
            // empty formData is sent when the control gave no evalResult.
            AppFileQACheckHelper.submitData(parentView, dataEntity.getString(KEY_QACHECKRES), formData, dataEntity.getString(KEY_DESCRIPTION));

            // Setting the status on both the view and its show parameter, then caching the
            // parameter, keeps the parent in view mode when it is refreshed.
            parentView.setStatus(OperationStatus.VIEW);
            parentView.getFormShowParameter().setStatus(OperationStatus.VIEW);
            parentView.cacheFormShowParameter();

            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        if(KEY_QACHECKRES.equals(evt.getProperty().getName())){
            // The return value is ignored; the call only syncs the result to the parent and
            // updates the tip.
            this.hasResult();
        }else if(KEY_DESCRIPTION.equals(evt.getProperty().getName())) {
            //评语修改后同步到父页面
            Object desc = this.getModel().getDataEntity().get("description");
            // The description goes to the parent immediately, so the parent holds the current
            // comment even before a submit.
            this.getView().getParentView().getModel().setValue(KEY_DESCRIPTION, desc);
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }
    private boolean hasResult(){
        String result = this.getModel().getDataEntity().getString(KEY_QACHECKRES);
        // Running on every call keeps the parent's result field equal to this form's choice.
        this.getView().getParentView().getModel().setValue("result", result);
        this.getView().sendFormAction(this.getView().getParentView());
        boolean hasResult = HRStringUtils.isNotEmpty(result);
        // The "resultemptytip" hint is visible exactly while no result is chosen.
        this.getView().setVisible(!hasResult, "resultemptytip");//无评估结果时显示提示信息
        return hasResult;
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);

        // btnclose is shown only for modal or non-modal dialogs and hidden for tab or embedded
        // openings.
        this.getView().setVisible(this.getView().getFormShowParameter().getOpenStyle().getShowType() == ShowType.Modal
                || this.getView().getFormShowParameter().getOpenStyle().getShowType() == ShowType.NonModal, "btnclose");

        String billIdStr = (String) this.getView().getFormShowParameter().getCustomParam("billPkId");
        // billPkId must be present and numeric; a value of 0 skips loading attachments, so the
        // panel stays empty.
        long billPkId = Long.parseLong(billIdStr);
        if (billPkId != 0L) {
            // 获取附件信息，并显示在附件面扳上
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tspr_qacheck", billPkId,
                    "attachmentpanel");
            // The attachment list read for this bill id fills the "attachmentpanel" control.
            AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanel");
            attachmentPanel.bindData(attachments);
        }
    }

}
