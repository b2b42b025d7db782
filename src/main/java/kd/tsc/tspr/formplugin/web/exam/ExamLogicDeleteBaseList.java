/*
 * List plugin that asks for confirmation before the "logicdelexam" operation. The first call has
 * no "afterconfirm" variable, so it shows a confirm box and cancels. Choosing Yes calls the
 * operation again with afterconfirm="true", and that call goes through. After the operation, the
 * default message is replaced by a success or failure notification on the parent view, and the
 * list is refreshed.
 */
package kd.tsc.tspr.formplugin.web.exam;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tspr.business.domain.exam.service.ExamKDStringService;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

public class ExamLogicDeleteBaseList extends HRDataBaseList {
	/**
	 * Operation option variable that marks the second, confirmed call of logicdelexam.
	 */
	private static final String OPPARAM_AFTERCONFIRM = "afterconfirm";

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
		super.beforeDoOperation(beforeDoOperationEventArgs);
		
		FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
		if ("logicdelexam".equals(operate.getOperateKey())) {
			// 弹出确认弹框
			RefObject<String> afterConfirm = new RefObject<String>();
			// Only whether the variable exists is checked, not its value; any value lets the
			// operation run.
			if (!operate.getOption().tryGetVariableValue(OPPARAM_AFTERCONFIRM, afterConfirm)) {
				// 自定义参数中不存在 OPPARAM_AFTERCONFIRM变量，弹出确认弹框
				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("logicdelexam", this);
				String msg = ExamKDStringService.getDeleteConfirmMsg();
				getView().showConfirm(msg, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBacks);
				// Cancelling the first call means nothing is deleted until the user confirms.
				beforeDoOperationEventArgs.setCancel(true);
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		if ("logicdelexam".equals(afterDoOperationEventArgs.getOperateKey())) {
			IFormView parentView = getView().getParentView();
			// The built-in result message is hidden, so only the parent's notification appears.
			afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
			if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
				parentView.showSuccessNotification(ExamKDStringService.getDeleteSuccessMsg(), TSCBaseConstants.SUCCESS_NOTIFICATION_DEFAULT_TIME);
		   } else {
			   parentView.showErrorNotification(ExamKDStringService.getDeleteFailMsg());
		   }
			// sendFormAction delivers the notification to the parent's client. The cast below
			// assumes this plugin runs on a ListView.
			getView().sendFormAction(parentView);
			ListView listView = (ListView) getView();
			listView.refresh();
		}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// The callback id must match the id given to ConfirmCallBackListener above. Cancel or any
		// result other than Yes does nothing.
		if ("logicdelexam".equals(messageBoxClosedEvent.getCallBackId())
				&& messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
			OperateOption operateOption = OperateOption.create();
			operateOption.setVariableValue(OPPARAM_AFTERCONFIRM, "true");
			getView().invokeOperation("logicdelexam", operateOption);
		}
	}

}
