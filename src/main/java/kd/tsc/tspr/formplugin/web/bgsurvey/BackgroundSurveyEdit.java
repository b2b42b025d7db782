/*
 * Edit form for a background survey result that belongs to an application file (the "appfile"
 * field). A new record takes its application file from the "appFileId" show parameter.
 * afterBindData fills the number and conclusion labels, shows the edit button only when the
 * permission check passes, and stores a JSON snapshot of the attachment panel in the page cache
 * under "BackgroundSurveyAttach". remove() drops deleted attachments from that snapshot, and
 * afterDoOperation passes the snapshot to BackgroundSurveyDomainService as the original attachment
 * list, so binding must come before both. Attachment remove and download events, and every
 * operation, send a record through the domain service; failures there are logged, not thrown.
 */
package kd.tsc.tspr.formplugin.web.bgsurvey;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AttachmentDownLoadEvent;
import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.BeforeAttachmentRemoveEvent;
import kd.bos.form.control.events.BeforeAttachmentRemoveListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tspr.business.domain.bgsurvey.service.BackgroundSurveyDomainService;
import kd.tsc.tspr.common.constants.bgsurvey.BackGroundSurveyConEnum;
import kd.tsc.tsrbd.business.domain.perm.PermissionHelper;

/**
 * @description: 背调调查结果
 */
public class BackgroundSurveyEdit extends HRDataBaseEdit implements BeforeAttachmentRemoveListener, UploadListener, AttachmentDownloadListener{
    /**
     * The constant LOGGER.
     */
    private static final Log LOGGER = LogFactory.getLog(BackgroundSurveyEdit.class);

    /**
     * This method is triggered after a new data is created. It can be used to customize the newly created data.
     * @param evt AfterCreateNewDataEventext
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        // Only ADDNEW opens preset the application file. Edit and view opens keep the loaded
        // value. The caller must pass "appFileId" as a Long, because any other numeric type fails
        // the cast.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if(OperationStatus.ADDNEW.equals(status)){
            Long appFileId = (Long) formShowParameter.getCustomParam("appFileId");
            this.getModel().setValue("appfile",appFileId);
        }
    }

    /**
     * Runs after every operation, whatever its key. It first records attachment changes against
     * the cached snapshot, then tells the parent view to refresh.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e){
        try {
            IDataModel dataModel = this.getModel();
            List<Map<String, Object>> originAttachments = null;
            // The snapshot is written in afterBindData and may be shortened by remove(). If it was
            // never stored, null is passed on as the original list.
            String attach = this.getView().getPageCache().get("BackgroundSurveyAttach");
            if (attach != null){
                originAttachments = (List<Map<String, Object>>) JSON.parse(attach);
            }
            Long pkValue = (Long)dataModel.getDataEntity().getPkValue();
            // If appfile is empty, the next line throws. The catch below logs it, and the parent
            // refresh still runs.
            DynamicObject appFile = dataModel.getDataEntity().getDynamicObject("appfile");
            Long appFileId = appFile.getLong("id");
            BackgroundSurveyDomainService.sendAttachOperateRecord(pkValue,appFileId,originAttachments);
        } catch (Exception exception){
            LOGGER.error(exception);
        }
        // This sits outside the try, so the parent is refreshed even when recording the operation
        // fails. sendFormAction pushes the queued "refresh" return data to the parent's client.
        IFormView parentView = this.getView().getParentView();
        this.getView().returnDataToParent("refresh");
        this.getView().sendFormAction(parentView);
    }

    /**
     * This method is triggered for loading data. You can use it for custom data loading operations.
     * @param e LoadDataEventArgs
     */
    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
    }

    /**
     * This method is triggered after loading data. It can be used for additional processing after data is loaded.
     * @param e EventObject
     */
    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
    }

    /**
     * This method is triggered after data binding.
     * @param evt EventObject
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // An empty number shows an empty label.
        Label backgroundno = this.getControl("lblbackgroundno");
        String number = this.getModel().getDataEntity().getString("txtnumber");
        backgroundno.setText(number);
        // String.valueOf turns an empty value into the text "null". An empty conclusion therefore
        // goes to the else branch and shows lblconclusionexist.
        String conclusion = String.valueOf(this.getModel().getValue("cmbconclusion"));
        // Only a conclusion equal to the N code shows the "normal" label; every other value shows
        // the "exist" label.
        if (BackGroundSurveyConEnum.N.getCode().equals(conclusion)){
            this.getView().setVisible(Boolean.FALSE,"lblconclusionexist");
            this.getView().setVisible(Boolean.TRUE,"lblconclusionnormal");
        } else {
            this.getView().setVisible(Boolean.TRUE,"lblconclusionexist");
            this.getView().setVisible(Boolean.FALSE,"lblconclusionnormal");
        }

        // With no panel, nothing is cached, and afterDoOperation later sends null as the original
        // attachments.
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        if (attachmentPanel != null){
            List<Map<String, Object>> data = attachmentPanel.getAttachmentData();
            // The page cache holds strings, so the list is stored as JSON and parsed back in
            // afterDoOperation.
            String attachFileJson = JSON.toJSONString(data);
            this.getView().getPageCache().put("BackgroundSurveyAttach",attachFileJson);
        }

        //是否拥有权限
        String formId = this.getView().getParentView().getEntityId();
        // Permission item id checked, with the parent form's entity id and this record's
        // application file, to decide whether editbackgroundsurvey is visible.
        String permItemId = "2C8JVDE25MYW";
        Long appFileId = this.getView().getModel().getDataEntity().getLong("appfile.id");
        // The button is shown only when hasOpPerm returns true; otherwise it is hidden on every
        // bind.
        if (PermissionHelper.hasOpPerm(formId,permItemId,appFileId)){
            this.getView().setVisible(Boolean.TRUE,"editbackgroundsurvey");
        } else {
            this.getView().setVisible(Boolean.FALSE,"editbackgroundsurvey");
        }
    }

    /**
     * This method is used for registering listeners for events.
     * @param eventObject EventObject
     */
    @Override
    public void registerListener(EventObject eventObject) {
        // The click listener feeds click(). The three panel listeners route before-remove,
        // upload-side remove, and download events to the methods of this class.
        this.addClickListeners("editbackgroundsurvey");
        AttachmentPanel panel = this.getControl("attachmentpanelap");
        panel.addBeforeRemoveListener(this);
        panel.addUploadListener(this);
        panel.addDownloadListener(this);
    }

    /**
     * Click.
     *
     * @param e the e
     */
    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        String key = control.getKey();
        // The edit button does not save this form. It invokes "savebackgroundsurvey" on the parent
        // view, and sendFormAction delivers that call to the parent's client.
        if("editbackgroundsurvey".equals(key)){
            this.getView().getParentView().invokeOperation("savebackgroundsurvey");
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    @Override
    public void beforeAttachmentRemove(BeforeAttachmentRemoveEvent e) {

    }

    /**
     * @description:  删除附件
     * @param e
     * @return: void
     */
    @Override
    public void remove(UploadEvent e) {
        // Records each removed attachment and removes it from the cached snapshot, so a later
        // afterDoOperation compares against the reduced list.
        try {
            IDataModel dataModel = this.getModel();
            Long pkValue = (Long)dataModel.getDataEntity().getPkValue();
            DynamicObject appFile = dataModel.getDataEntity().getDynamicObject("appfile");
            Long appFileId = appFile.getLong("id");
            Object[] removeAttachs = e.getUrls();
            // A null or empty array does nothing. Each element is cast to a map, and its
            // "attPkId", "uid" and "name" are read.
            if (removeAttachs != null && removeAttachs.length > 0){
                for (int i = 0; i < removeAttachs.length; i++) {
                    Map<String, Object> attach = (Map<String, Object>) removeAttachs[i];
                    Object attPkId = attach.get("attPkId");
                    String uid = String.valueOf(attach.get("uid"));
                    // Entries without attPkId are skipped: no record is sent and the snapshot is
                    // left unchanged. A missing uid becomes the text "null".
                    if (attPkId != null){
                        String fileName = (String)attach.get("name");
                        BackgroundSurveyDomainService.sendDeleteAttachOperateRecord(pkValue,appFileId,fileName);
                        // The cache is read again on each pass, so several removals in one event
                        // each apply to the list the previous pass left behind.
                        String attachJson = this.getView().getPageCache().get("BackgroundSurveyAttach");
                        this.getView().getPageCache().put("BackgroundSurveyAttach",BackgroundSurveyDomainService.removeAttachCache(uid,attachJson));
                    }
                }
            }
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
    }

    @Override
    public void attachmentAfterDownload(AttachmentDownLoadEvent evt) {
        try {
            // Calls the interface's default handler first, then records which attachments were
            // downloaded, using the record pk and application file id. Errors are logged only.
            AttachmentDownloadListener.super.attachmentAfterDownload(evt);
            IDataModel dataModel = this.getModel();
            Long pkValue = (Long)dataModel.getDataEntity().getPkValue();
            DynamicObject appFile = dataModel.getDataEntity().getDynamicObject("appfile");
            List<Map<String, Object>> attachments = evt.getTargetAttachments();
            Long appFileId = appFile.getLong("id");
            BackgroundSurveyDomainService.sendDownloadOperateRecord(pkValue,appFileId,attachments);
        }catch (Exception exception){
            LOGGER.error(exception);
        }


    }
}
