/*
 * Handles the actions on candidates in the talent pool list. Toolbar clicks, operation before and
 * after events, close callbacks and confirm callbacks are all passed to the AppFileOperateService
 * singleton or to the helper classes, with this plugin as the view context. The only logic kept
 * here is hiding the result message when a page-opening operation partly succeeds, and refreshing
 * child views after a reload.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.Set;

import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tsc.tspr.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tspr.business.domain.appfile.list.AppFileListHelper;
import kd.tsc.tspr.business.domain.appfile.operation.AppFileOperateService;

/**
* @Description: 人员池候选人上的所有操作
 */
public class AppFileOpList extends HRCoreBaseList{
		
	/**
	 * Operation keys for actions that open a page; afterDoOperation hides their result message
	 * only for these keys.
	 */
	private static final Set<String> OPEN_PAGE_OPS = Sets.newHashSet("eliminateright", "changestageright", "transferposright");
	
	@Override
	public void registerListener(EventObject object) {
		// Registering the tbmain toolbar makes the item-click handlers below run.
		addItemClickListeners("tbmain");
	}

	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		// The helper checks the clicked toolbar item before itemClick passes it on to the operate
		// service.
		AppFileListHelper.validateCurrOpIsExist(this, evt);
	}
	
	@Override
    public void itemClick(ItemClickEvent evt) {
        AppFileOperateService.getInstance().handleItemClick(this, evt);
	}
	
	@Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        AppFileOperateService.getInstance().handleOperateBefore(this, evt);
	}
	
	@Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The service's after-operation handling runs first; the message flag is adjusted only
        // after it.
        AppFileOperateService.getInstance().handleOperateAfter(this, afterDoOperationEventArgs);

        // 打开页面类操作部分成功时不显示操作结果
        if (OPEN_PAGE_OPS.contains(afterDoOperationEventArgs.getOperateKey())
                && !afterDoOperationEventArgs.getOperationResult().isSuccess()
                && !afterDoOperationEventArgs.getOperationResult().getSuccessPkIds().isEmpty()) {
            // Partial success means the result is not fully successful but some primary keys still
            // succeeded. In that case the result message is hidden.
            afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
        }
	}	
	
	@Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		AppFileOperateService.getInstance().handleOperateCloseCallBack(this, closedCallBackEvent);
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {	
	    // Confirm dialog closures go to AppFileOpHelper instead of the operate service.
	    AppFileOpHelper.handleConfirmCallBack(messageBoxClosedEvent,this);
	}
	
	@Override
    protected void reload() {
        super.reload();
        // Child views are refreshed only after the base reload, so they see the reloaded list.
        AppFileListHelper.refreshChildViews(this);
    }
	
}
