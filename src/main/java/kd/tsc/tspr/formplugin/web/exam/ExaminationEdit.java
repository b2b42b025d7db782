/*
 * Edit plugin for examination records. A new record gets its application file from the "appFileId"
 * parameter and its exam type set to examination. preOpenForm sets the caption from the open
 * status: the new-examination caption for ADDNEW, and the other caption for any other status.
 */
package kd.tsc.tspr.formplugin.web.exam;

import java.util.EventObject;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tspr.business.domain.exam.service.ExamKDStringService;
import kd.tsc.tspr.common.enums.exam.ExamTypeEnum;

public class ExaminationEdit  extends HRDataBaseEdit {

	/**
	 * This method is triggered after a new data is created. It can be used to customize the newly created data.
	 * @param evt AfterCreateNewDataEventext
	 */
	@Override
	public void afterCreateNewData(EventObject evt) {
		FormShowParameter formShowParameter = getView().getFormShowParameter();
		OperationStatus status = formShowParameter.getStatus();
		if(OperationStatus.ADDNEW.equals(status)){
			// The caller must pass "appFileId" as a Long; any other numeric type fails the cast.
			Long appFileId = (Long) formShowParameter.getCustomParam("appFileId");
			getModel().setValue("appfile", appFileId);
			getModel().setValue("examtype", ExamTypeEnum.DIC_EXAMTYPE_EXAMINATION.getCode());
		}


	}

	@Override
	public void preOpenForm(PreOpenFormEventArgs evt) {
		super.preOpenForm(evt);

		FormShowParameter formShowParameter = evt.getFormShowParameter();
		OperationStatus status = formShowParameter.getStatus();
		// The caption is set before the form opens, so it is replaced in both branches, never left
		// as the default.
		if(OperationStatus.ADDNEW.equals(status)){
			formShowParameter.setCaption(ExamKDStringService.getNewExamination());
		} else {
			formShowParameter.setCaption(ExamKDStringService.getSaveExamination());
		}
	}

}
