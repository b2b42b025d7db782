/*
 * Edit plugin that finishes a successful operation by refreshing the parent. beforeDoOperation
 * saves the form's open status. After a successful operation, the parent view is asked to refresh
 * and shows a save or edit success notification based on that status. Then "refresh" is returned
 * to the parent and this form closes. A failed operation keeps the default result message and
 * leaves the form open.
 */
package kd.tsc.tspr.formplugin.web.exam;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tspr.business.domain.exam.service.ExamKDStringService;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;

public class ExamOpBaseEdit extends HRDataBaseEdit {
	/**
	 * Status value saved at each beforeDoOperation; it stays 0 until the first operation.
	 */
	private int openStatus = 0;

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		openStatus = getView().getFormShowParameter().getStatus().getValue();
	}
	
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        IFormView parentView = getView().getParentView();
        if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
        	afterDoOperationEventArgs.getOperationResult().setShowMessage(false);
            getView().getParentView().invokeOperation("refresh");

            String tipMsg = null;
            // A form opened as ADDNEW shows the save message; any other status shows the edit
            // message.
            if (openStatus == OperationStatus.ADDNEW.getValue()) {
            	tipMsg = ExamKDStringService.getSaveSuccessMsg();
            } else {
            	tipMsg = ExamKDStringService.getEditSuccessMsg();
            }

            parentView.showSuccessNotification(tipMsg, TSCBaseConstants.SUCCESS_NOTIFICATION_DEFAULT_TIME);

            getView().returnDataToParent("refresh");
            getView().sendFormAction(parentView);
            // Closing comes after sendFormAction, so the refresh and notification reach the parent
            // first.
            getView().close();
        }
    }

}
