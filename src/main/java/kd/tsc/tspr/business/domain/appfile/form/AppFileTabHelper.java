/*
 * Shows pages for a candidate file inside containers of the current view: its label page, its
 * application resume and a preview of the original resume file. All three go through
 * showInContainer, which builds the page id from the tab key and the host page id, so showing the
 * same tab again targets the same page instead of adding another.
 */
package kd.tsc.tspr.business.domain.appfile.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tsc.tspr.common.constants.label.AppfileLabelShowParam;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

/**
 * 应聘档案页签：标签页、应聘简历、原始简历
 */
public class AppFileTabHelper {
    private static final String FORM_LABEL_PAGE = "tspr_labelpage";
    private static final String FORM_RSM_PREVIEW = "tspr_rsmpreview";
    private static final String FORM_APP_RSM = "tstpm_rsm";
    private static final String KEY_LABEL_TARGET = "flexlabel";
    private static final String KEY_RSM_ATTACHMENT = "attachmentpanel";

    public static void showAppFileLabelPage(IFormView view, DynamicObject appFile, boolean isShowButton, boolean editable,
            List<String> categories) {
        // Packs the arguments into an AppfileLabelShowParam and delegates to
        // showAppFileDefaultLabelPage.
        showAppFileDefaultLabelPage(new AppfileLabelShowParam(view, appFile, isShowButton, editable, false, categories, null));
    }

    /**
     * 在容器中显示档案的标签页，未指定容器时显示在默认标签容器
     */
    public static void showAppFileDefaultLabelPage(AppfileLabelShowParam param) {
        DynamicObject appFile = param.getAppFile();
        if (appFile == null) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_LABEL_PAGE);
        // The label page finds its labels by object id and type, here the file id and the APPFILE
        // type.
        showParameter.setCustomParam("objId", appFile.getLong("id"));
        showParameter.setCustomParam("objType", LabelTagObjTypeEnum.APPFILE.getId());
        showParameter.setCustomParam("categories", param.getCategories());
        showParameter.setCustomParam("isShowButton", param.isShowButton());
        // Editable opens the label page in EDIT status, otherwise in VIEW.
        showParameter.setStatus(param.isEditable() ? OperationStatus.EDIT : OperationStatus.VIEW);
        showParameter.setShowTitle(param.isShowTitle());
        // A null target key falls back to flexlabel and also serves as tab key, so the page id is
        // flexlabel plus the host page id.
        String targetKey = param.getTargetKey() == null ? KEY_LABEL_TARGET : param.getTargetKey();
        showInContainer(param.getView(), showParameter, targetKey, targetKey);
    }

    /**
     * 在页签中显示应聘简历
     */
    public static void showAppResPage(String tabKey, String targetKey, AbstractFormPlugin plugin, DynamicObject appRsm,
            OperationStatus status) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(FORM_APP_RSM);
        // Opened by the resume's primary key in the caller's status; appRsm must not be null.
        showParameter.setPkId(appRsm.getPkValue());
        showParameter.setStatus(status);
        showInContainer(plugin.getView(), showParameter, tabKey, targetKey);
    }

    /**
     * 在页签中预览原始简历，未给出文件地址时取简历的附件
     */
    public static void previewOriginalResume(String fileUrl, String tabKey, DynamicObject appRsm, String targetKey,
            IFormView view, boolean showTitle) {
        String url = fileUrl;
        // Only without a url are the resume's attachmentpanel attachments read, using the first
        // one's url; with none, nothing is shown.
        if (url == null) {
            List<Map<String, Object>> files = AttachmentServiceHelper.getAttachments(FORM_APP_RSM, appRsm.getPkValue(), KEY_RSM_ATTACHMENT);
            if (files.isEmpty()) {
                return;
            }
            url = (String) files.get(0).get("url");
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_RSM_PREVIEW);
        showParameter.setCustomParam("url", url);
        showParameter.setShowTitle(showTitle);
        showInContainer(view, showParameter, tabKey, targetKey);
    }

    // 同一页签再次显示时沿用同一页面
    private static void showInContainer(IFormView view, FormShowParameter showParameter, String tabKey, String targetKey) {
        // Example: tab key "tabrsm" on host page "abc" gives page id "tabrsmabc" on every call.
        showParameter.setPageId(tabKey + view.getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        view.showForm(showParameter);
    }
}
