/*
 * Edit plugin for a quality check bill tied to one application file. On a new bill it fills the
 * file, recruitment stage and evaluation form from the "appFileId" parameter. After binding it
 * builds the file header, resume tabs, label page and an embedded quality check info form, whose
 * page id goes into the page cache. A submit without a flow task number first asks
 * AppFileQACheckHelper whether the file already has a check and cancels if so. confirmCallBack
 * then discards the existing checks and submits again. After a successful submit, attachments from
 * the embedded form are saved to the bill in a new transaction.
 */
package kd.tsc.tspr.formplugin.web.appfile.qacheck;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.form.AppFileFormHelper;
import kd.tsc.tspr.business.domain.appfile.form.AppFileTabHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileQACheckHelper;
import kd.tsc.tspr.common.constants.label.AppfileLabelShowParam;

/**
 * 面试质检单据编辑插件
 */
public class QACheckEdit extends HRCoreBaseBillEdit {
    private static final Log LOG = LogFactory.getLog(QACheckEdit.class);
    private static final String KEY_TAB_RSM = "tabapprsm";
    private static final String KEY_TAB_ORIGIN_RSM = "taboriginrsm";
    private static final String KEY_FLEX_HEAD = "flex_head";

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        // Here the parameter is read as a String and parsed, so it must hold a numeric text.
        String idStr = (String) this.getView().getFormShowParameter().getCustomParam("appFileId");
        Long appFileId = Long.valueOf(idStr);
        DynamicObject appfile = AppFileHelper.queryOne(appFileId, "createorg,position,recrustg,qacheckresult");
        // The map is keyed by application file id, so the form for this file is looked up with
        // appFileId.
        Map<Long, Long> evlFormResMap = AppFileQACheckHelper.getEvlFormIdByAppFile(new DynamicObject[]{appfile});
        this.getModel().setValue("appfile", appfile);
        this.getModel().setValue("recrustg", appfile.get("recrustg"));
        this.getModel().setValue("evlform", evlFormResMap.get(appFileId));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (args.getSource() instanceof FormOperate) {
            FormOperate source = (FormOperate) args.getSource();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // The duplicate check runs only on submit and only while the bill has no flow task
            // number.
            if ("submit".equals(source.getOperateKey()) && HRStringUtils.isEmpty(dataEntity.getString("flowtasknum"))) {
                boolean isExistQa = AppFileQACheckHelper.validateIsExistQa(dataEntity.getLong("appfile.id"), "submit", this);
                if (isExistQa) {
                    // The helper receives this plugin and returns true when the file already has a
                    // check, which stops this submit.
                    args.setCancel(true);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("submit".equals(afterDoOperationEventArgs.getOperateKey()) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // The page id was stored by initAccessForm. The attachments are read from that
            // embedded view's "attachmentpanel".
            String formPageId = this.getPageCache().get("tspr_qacheckinfo");
            // The save runs in its own transaction. A runtime failure is logged, the transaction
            // is marked for rollback and the exception is rethrown.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    // qa check info：附件
                    AttachmentPanel attachmentPanel = this.getView().getView(formPageId).getControl("attachmentpanel");
                    List<Map<String, Object>> attachmentData = attachmentPanel.getAttachmentData();
                    if (attachmentData != null && !attachmentData.isEmpty()) {
                        Map<String, Object> attachmentKeyAndData = Maps.newHashMapWithExpectedSize(1);
                        attachmentKeyAndData.put("attachmentpanel", attachmentData);
                        // The attachments are saved under the bill's id, which exists once the
                        // submit has succeeded.
                        AttachmentServiceHelper.saveTempAttachments("tspr_qacheck", this.getModel().getDataEntity().getLong("id"), "tspr", attachmentKeyAndData);
                    }
                } catch (RuntimeException ex) {
                    LOG.error("qaCheckAttach.saveTempAttachments.error", ex);
                    txHandle.markRollback();
                    throw ex;
                }
            }
            // Refreshes the view after the submit and the attachment save.
            this.getView().updateView();
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject appFile = dataEntity.getDynamicObject("appfile");
        LOG.info("QACheckInfo.init:{},{}", appFile.getPkValue(), dataEntity.getPkValue());
        // initAccessForm runs last. The page id it caches is what afterDoOperation needs after a
        // submit.
        this.initHead(appFile);
        this.initTab(appFile);
        this.initPortrait(appFile);
        this.initAccessForm();
    }

    /**
     * 确认框回调
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // 废弃该应聘档案已有的质检单后再提交
            AppFileQACheckHelper.desertQACheck(this.getModel().getDataEntity().getLong("appfile.id"));
            this.getView().invokeOperation("submit");
        }
    }


    private void initHead(DynamicObject appFile) {
        AppFileFormHelper.showAppFileHeaderForm(getView(), appFile.getLong("id"), KEY_FLEX_HEAD, null);
    }

    private void initPortrait(DynamicObject appFile) {
        AppfileLabelShowParam appfileLabelShowParam = new AppfileLabelShowParam(this.getView(), appFile, true, false,
                true, Lists.newArrayList("A"), null);
        AppFileTabHelper.showAppFileDefaultLabelPage(appfileLabelShowParam);
    }

    private void initAccessForm() {
        // The helper fills the show parameter from the bill.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        FormShowParameter showParameter = new FormShowParameter();
        AppFileQACheckHelper.handleQAInfoShowParameter(dataEntity, showParameter);
        OperationStatus status;
        // The embedded form is editable (ADDNEW) only when the audit status is "A" and this bill
        // was not opened in view mode; otherwise it is read-only.
        if ("A".equals(dataEntity.getString("auditstatus")) && this.getView().getFormShowParameter().getStatus() != OperationStatus.VIEW) {
            status = OperationStatus.ADDNEW;
        } else {
            status = OperationStatus.VIEW;
        }
        showParameter.setStatus(status);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexpanelap2");
        showParameter.setSendToClient(true);
        // The callback key is the same as the page cache key used for the embedded page id.
        showParameter.setCloseCallBack(new CloseCallBack(this, "tspr_qacheckinfo"));
        this.getView().showForm(showParameter);
        this.getPageCache().put("tspr_qacheckinfo", showParameter.getPageId());
    }

    private void initTab(DynamicObject appFile) {
        // The resume is loaded by the file's "appres" id and shown read-only. The original resume
        // is previewed in its own tab.
        Long appRsmId = appFile.getLong("appres.id");
        HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tstpm_rsm");
        DynamicObject appRsm = rsmHelper.queryOne(appRsmId);
        AppFileTabHelper.showAppResPage(KEY_TAB_RSM, "tabapprsm", this, appRsm, OperationStatus.VIEW);
        AppFileTabHelper.previewOriginalResume(null, KEY_TAB_ORIGIN_RSM, appRsm, "taboriginrsm", this.getView(), false);
        // The "firstEnter" page cache flag makes the resume tab active only on the first bind.
        // Later binds of the same page leave the current tab as it is.
        if (this.getPageCache().get("firstEnter") == null) {
            Tab tabAp = this.getControl("tabap");
            tabAp.activeTab("tabapprsm");
            this.getPageCache().put("firstEnter", "0");
        }
    }

}
