/*
 * Embeds the tspr_appfilehead form in a container of the calling view, naming the file through the
 * appFileId parameter and reporting its close to the given callback.
 */
package kd.tsc.tspr.business.domain.appfile.form;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 应聘档案页面
 */
public class AppFileFormHelper {
    private static final String FORM_APP_FILE_HEAD = "tspr_appfilehead";

    /**
     * 在容器中显示档案头
     */
    public static void showAppFileHeaderForm(IFormView view, Long appFileId, String targetKey, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORM_APP_FILE_HEAD);
        showParameter.setCustomParam("appFileId", appFileId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // targetKey is the container control on the calling view that hosts the header.
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setCloseCallBack(closeCallBack);
        view.showForm(showParameter);
    }
}
