/*
 * Popup that shows the attachments of the exam selected in the parent list. It takes the first
 * selected row's primary key and loads that record's "attachmentpanelap" attachments from
 * tspr_examwritten into its own panel. The parent must be a ListView with at least one selected
 * row.
 */
package kd.tsc.tspr.formplugin.web.exam;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class ExamWrittenFilePlugin extends HRDynamicFormBasePlugin {

	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		 //获取ListView
		ListView listView = (ListView) getView().getParentView();
		//获取考试id
		Long examId = (Long) listView.getSelectedRows().get(0).getPrimaryKeyValue();
        
		AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");

        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tspr_examwritten", examId, "attachmentpanelap");
        attachmentPanel.bindData(attachments);
	}
	
}
