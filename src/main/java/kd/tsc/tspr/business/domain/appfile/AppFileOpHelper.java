/*
 * On Yes to the confirm box shown by AppFileOperateService.handleOperateBefore, invokes the same
 * operation again with afterconfirm set so it passes the confirm check.
 */
package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.tsc.tspr.business.domain.appfile.operation.AppFileOperateService;
import kd.tsc.tspr.common.constants.appfile.AppFileOperateEnum;

/**
 * 候选人操作的确认
 */
public class AppFileOpHelper {

    // 确认后再次执行该操作
    public static void handleConfirmCallBack(MessageBoxClosedEvent evt, AbstractListPlugin plugin) {
        // The callback id is the operation key; boxes whose id names no known operation are
        // ignored.
        if (evt.getResult() == MessageBoxResult.Yes && AppFileOperateEnum.getByOpKey(evt.getCallBackId()) != null) {
            OperateOption option = OperateOption.create();
            option.setVariableValue(AppFileOperateService.OPPARAM_AFTERCONFIRM, "true");
            plugin.getView().invokeOperation(evt.getCallBackId(), option);
        }
    }
}
