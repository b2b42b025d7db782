// Stand-in for the host platform's form view, as plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

/**
 * Lists the view calls plug-ins make: model, page cache, parent and other views, controls,
 * visibility, notifications, confirms, forms, operations and closing.
 */
public interface IFormView {
    FormShowParameter getFormShowParameter();
    IDataModel getModel();
    IPageCache getPageCache();
    IFormView getParentView();
    IFormView getView(String pageId);
    String getEntityId();
    String getPageId();
    <T extends Control> T getControl(String key);
    void setVisible(Boolean visible, String... keys);
    void setEnable(Boolean enable, String... keys);
    void setStatus(OperationStatus status);
    void updateControlMetadata(String key, Map<String, Object> metadata);
    void showSuccessNotification(String message);
    void showSuccessNotification(String message, Integer duration);
    void showErrorNotification(String message);
    void showTipNotification(String message);
    void showOperationResult(OperationResult result);
    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);
    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);
    void showForm(FormShowParameter parameter);
    void returnDataToParent(Object data);
    void sendFormAction(IFormView view);
    void cacheFormShowParameter();
    void updateView();
    OperationResult invokeOperation(String operateKey);
    OperationResult invokeOperation(String operateKey, OperateOption option);
    void close();
}
