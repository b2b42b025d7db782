/*
 * Edit plugin for written exams. A new record gets its application file from the "appFileId"
 * parameter and its exam type set to written. After binding, the examtime field gets a "please
 * input" placeholder.
 */
package kd.tsc.tspr.formplugin.web.exam;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tspr.business.domain.exam.service.ExamKDStringService;
import kd.tsc.tspr.common.enums.exam.ExamTypeEnum;
import kd.tsc.tsrbs.business.domain.common.service.FieldCommonHelper;

public class ExamWrittenBaseEdit extends HRDataBaseEdit {
	
	@Override
	public void afterCreateNewData(EventObject evt) {
		// Presets apply only when the status value equals ADDNEW's.
		int status = getView().getFormShowParameter().getStatus().getValue();
		if (status == OperationStatus.ADDNEW.getValue()) {
			Long appFileId = (Long) getView().getFormShowParameter().getCustomParam("appFileId");
			getModel().setValue("appfile", appFileId);
			getModel().setValue("examtype", ExamTypeEnum.DIC_EXAMTYPE_WRITTEN.getCode());
		}
	}
	
	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		
		// FieldCommonHelper builds the metadata map for an empty-field tip, and
		// updateControlMetadata applies it to examtime.
		Map<String, Object> inputTip = FieldCommonHelper.getEmptyEipInfo(ExamKDStringService.getPleaseInputMsg());
		getView().updateControlMetadata("examtime", inputTip);
	}
	
}
