/*
 * Tests the logicdelexam list operation. It asks for confirmation, and on Yes it sets isdeleted on
 * the selected exams instead of removing them. It then reports success on the parent file form and
 * reloads the list without the deleted row; on Cancel nothing is written.
 */
package kd.tsc.tspr.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ExamLogicDeleteBaseListTest extends ExamTestBase {
    private final HRBaseServiceHelper exams = new HRBaseServiceHelper("tspr_examwritten");

    @Test
    void confirmedDeleteMarksTheRowsDeletedNotifiesTheParentAndReloads() {
        DynamicObject file = file();
        // Exam day 2 sorts first, so selecting row 0 picks first.
        long first = exam("tspr_examwritten", file, "1", 2, 1, "isdeleted", false);
        long second = exam("tspr_examwritten", file, "1", 1, 1, "isdeleted", false);
        ListView list = list("tspr_examwrittenlist", file);
        list.selectRows(0);
        list.invokeOperation("logicdelexam");
        assertEquals(List.of("删除后将无法恢复，确定要删除吗？"), list.getConfirms());
        // Nothing changes while the confirmation is pending.
        assertEquals(false, exams.queryOne(first).get("isdeleted"));

        list.confirm(MessageBoxResult.Yes);
        assertEquals(true, exams.queryOne(first).get("isdeleted"));
        assertEquals(false, exams.queryOne(second).get("isdeleted"));
        assertEquals(List.of("删除成功"), parent.getNotifications());
        assertEquals(List.of(second), ExamWrittenBaseListTest.ids(list));
        // The success message goes only to the parent, not to the list.
        assertEquals(List.of(), list.getNotifications());
    }

    @Test
    void cancelledConfirmDeletesNothing() {
        DynamicObject file = file();
        long exam = exam("tspr_examwritten", file, "1", 1, 1);
        ListView list = list("tspr_examwrittenlist", file);
        list.selectRows(0);
        list.invokeOperation("logicdelexam");
        list.confirm(MessageBoxResult.Cancel);
        // The exam was stored without isdeleted, and cancelling leaves it null rather than writing
        // false.
        assertNull(exams.queryOne(exam).get("isdeleted"));
        assertEquals(List.of(), parent.getNotifications());
        assertEquals(1, list.getRows().size());
    }
}
