/*
 * Host form for a free-flow task that shows the task's business bill in its own place. preOpenForm
 * may replace the caption with the "pCaption" parameter. afterBindData looks up the task instance
 * in wf_hitaskinst by "taskId", then opens the bill named by its entitynumber and businessKey
 * inside the current form. The new bill gets the host's status and its caption, as set in
 * preOpenForm.
 */
package kd.tsc.tspr.formplugin.web.common;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @Description:自由流程任务单据的form界面
 */
public class TaskToBillPlugin extends AbstractFormPlugin {
    /**
     * LOG
     */
    private static final Log LOG = LogFactory.getLog(TaskToBillPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        String pCaption = (String) event.getFormShowParameter().getCustomParam("pCaption");
        // A missing or empty pCaption keeps the form's default caption.
        if (HRStringUtils.isNotEmpty(pCaption)) {
            event.getFormShowParameter().setCaption(pCaption);
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // "taskId" must be passed as a Long.
        Long freeTaskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskId");
        DynamicObject freeTaskDyo = ServiceHelperCache.getHrBaseServiceHelper("wf_hitaskinst").queryOne(freeTaskId);
        // businessKey becomes the bill's primary key, and entitynumber names the bill form to
        // open.
        long businessKey = freeTaskDyo.getLong("businessKey");
        LOG.info("TaskToBillPlugin.taskId:{},businessKey:{}", freeTaskId, businessKey);
        BillShowParameter billShowParameter = new BillShowParameter();
        // The bill opens in the same mode (add, edit, view) as this host form.
        billShowParameter.setStatus(this.getView().getFormShowParameter().getStatus());
        billShowParameter.setPkId(businessKey);
        billShowParameter.setCaption(this.getView().getFormShowParameter().getCaption());
        // 通过entitynumber获取FormId
        billShowParameter.setFormId(freeTaskDyo.getString("entitynumber"));
        // 设置弹出单据的方式,InCurrentForm:在当前Form中弹出
        billShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        this.getView().showForm(billShowParameter);
    }

}
