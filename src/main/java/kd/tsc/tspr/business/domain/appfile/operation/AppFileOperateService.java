/*
 * Drives candidate operations on the list through one shared instance. A toolbar click maps its
 * item key to an operation and invokes it; before it runs, it is cancelled when no row is
 * selected, or swapped for a Yes/No confirm when the operation needs one and afterconfirm is
 * absent. After it runs, operations without a page refresh the list; others open their page
 * modally for the successful ids, and closing it with return data refreshes the list.
 */
package kd.tsc.tspr.business.domain.appfile.operation;

import java.util.ArrayList;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;

/**
 * 候选人列表上的操作：按钮执行操作，执行前校验选中行，执行后打开操作页面或刷新列表
 */
public class AppFileOperateService {
    /**
     * Operation variable marking a run the user has already confirmed.
     */
    public static final String OPPARAM_AFTERCONFIRM = "afterconfirm";
    private static final String PROJECT = "tsc-tspr-business";
    private static final AppFileOperateService INSTANCE = new AppFileOperateService();

    public static AppFileOperateService getInstance() {
        return INSTANCE;
    }

    // 列表打开的操作页面的页面ID
    public static String getPageId(AppFileOperateEnum op, IFormView view) {
        // Page form id plus the list's page id, so each list has its own page per operation and
        // AppFileListHelper.refreshChildViews can find it again.
        return op.getPageFormId() + view.getPageId();
    }

    public void handleItemClick(AbstractListPlugin plugin, ItemClickEvent evt) {
        AppFileOperateEnum op = AppFileOperateEnum.getByCtrlKey(evt.getItemKey());
        if (op != null) {
            plugin.getView().invokeOperation(op.getOpKey());
        }
    }

    public void handleOperateBefore(AbstractListPlugin plugin, BeforeDoOperationEventArgs evt) {
        FormOperate operate = (FormOperate) evt.getSource();
        AppFileOperateEnum op = AppFileOperateEnum.getByOpKey(operate.getOperateKey());
        if (op == null) {
            return;
        }
        if (((ListView) plugin.getView()).getSelectedRows().isEmpty()) {
            evt.setCancel(true);
            plugin.getView().showTipNotification(ResManager.loadKDString("请选择候选人。", "AppFileOperateService_0", PROJECT, new Object[0]));
        } else if (op.isConfirm() && !operate.getOption().tryGetVariableValue(OPPARAM_AFTERCONFIRM, new RefObject<>())) {
            evt.setCancel(true);
            plugin.getView().showConfirm(ResManager.loadKDString("确定对所选候选人执行该操作吗？", "AppFileOperateService_1", PROJECT, new Object[0]),
                    MessageBoxOptions.YesNo, new ConfirmCallBackListener(op.getOpKey(), plugin));
        }
    }

    public void handleOperateAfter(AbstractListPlugin plugin, AfterDoOperationEventArgs evt) {
        AppFileOperateEnum op = AppFileOperateEnum.getByOpKey(evt.getOperateKey());
        if (op == null) {
            return;
        }
        OperationResult result = evt.getOperationResult();
        if (op.getPageFormId() == null) {
            refreshList(plugin);
        } else if (!result.getSuccessPkIds().isEmpty()) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(op.getPageFormId());
            showParameter.setPageId(getPageId(op, plugin.getView()));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("appFileIds", new ArrayList<>(result.getSuccessPkIds()));
            // handleOperateCloseCallBack does not check this callback id.
            showParameter.setCloseCallBack(new CloseCallBack(plugin, op.getOpKey()));
            plugin.getView().showForm(showParameter);
        }
    }

    // 操作页面返回数据时刷新列表
    public void handleOperateCloseCallBack(AbstractListPlugin plugin, ClosedCallBackEvent evt) {
        // A page closed without return data leaves the list unrefreshed.
        if (evt.getReturnData() != null) {
            refreshList(plugin);
        }
    }

    private static void refreshList(AbstractListPlugin plugin) {
        BillList billList = plugin.getControl("billlistap");
        billList.refresh();
    }
}
