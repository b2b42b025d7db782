/*
 * Tests the save flow of exam edit forms opened from their lists. A successful save closes the
 * form and sends "refresh" to the list. The list then reloads and reports "保存成功" for a new exam or
 * "修改成功" for an existing one. A failed save keeps the form open with the validation message and
 * sends nothing to the list.
 */
package kd.tsc.tspr.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

class ExamOpBaseEditTest extends ExamTestBase {
    @Test
    void savedExamRefreshesTheListWhichNotifiesAndTheFormCloses() {
        DynamicObject file = file();
        ListView list = list("tspr_examwrittenlist", file);
        list.showForm(bill("tspr_examwritten", null, "appFileId", file.getPkValue()));
        FormView edit = list.child("tspr_examwritten");
        edit.edit("examtime", day(1));
        edit.edit("score", 88);
        edit.invokeOperation("save");
        assertTrue(edit.isClosed());
        assertEquals(List.of("refresh"), list.getReceived());
        assertEquals(List.of("保存成功"), list.getNotifications());
        assertEquals("88", list.getCells().get(0).get("scoreshow"));

        // Reopens the exam just saved, in EDIT status because a key is given.
        list.showForm(bill("tspr_examwritten", (Long) list.getRows().get(0).getPkValue()));
        list.child("tspr_examwritten").invokeOperation("save");
        assertEquals(List.of("保存成功", "修改成功"), list.getNotifications());
    }

    @Test
    void failedSaveKeepsTheFormOpenWithTheDefaultMessage() {
        DynamicObject file = file();
        ListView list = list("tspr_examinationlist", file);
        list.showForm(bill("tssrm_examination", null, "appFileId", file.getPkValue()));
        FormView edit = list.child("tssrm_examination");
        edit.invokeOperation("save");
        assertFalse(edit.isClosed());
        // No exam time was entered, so the required-field message names the field key examtime.
        assertEquals(List.of("请填写“examtime”。"), edit.getNotifications());
        assertEquals(List.of(), list.getReceived());
    }
}
