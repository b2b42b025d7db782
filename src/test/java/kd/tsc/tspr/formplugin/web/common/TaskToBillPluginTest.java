/*
 * Tests the task-to-bill form, which looks up the workflow task instance named by taskId. Inside
 * its own area it shows the bill whose form id is the task's entitynumber and whose key is its
 * businessKey. It passes on its own status and the caller's pCaption; an empty caption leaves the
 * metadata caption in place.
 */
package kd.tsc.tspr.formplugin.web.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.tsc.tspr.FormTestBase;

class TaskToBillPluginTest extends FormTestBase {
    @Test
    void showsTheTaskBillInsideWithCallerCaptionAndStatus() {
        // businessKey becomes the shown bill's key and entitynumber becomes its form id.
        long taskId = (Long) row("wf_hitaskinst", "businessKey", 77L, "entitynumber", "tspr_intvarrange").getPkValue();
        FormShowParameter parameter = param(new FormShowParameter(), "tspr_tasktobill", "taskId", taskId, "pCaption", "Check of Tom");
        parameter.setStatus(OperationStatus.VIEW);
        FormView view = FormView.open(parameter);

        BillShowParameter bill = (BillShowParameter) view.getShownForms().get(0);
        // The caller's caption is written onto the task form's own parameter as well.
        assertEquals("Check of Tom", parameter.getCaption());
        assertEquals("tspr_intvarrange", bill.getFormId());
        assertEquals(77L, bill.getPkId());
        assertEquals(OperationStatus.VIEW, bill.getStatus());
        assertEquals("Check of Tom", bill.getCaption());
        assertEquals(ShowType.InCurrentForm, bill.getOpenStyle().getShowType());
    }

    @Test
    void emptyCallerCaptionKeepsTheMetadataCaption() {
        long taskId = (Long) row("wf_hitaskinst", "businessKey", 77L, "entitynumber", "tspr_intvarrange").getPkValue();
        FormView view = FormView.open(param(new FormShowParameter(), "tspr_tasktobill", "taskId", taskId, "pCaption", ""));
        assertEquals("任务单据", view.getFormShowParameter().getCaption());
        assertEquals("任务单据", view.getShownForms().get(0).getCaption());
    }
}
