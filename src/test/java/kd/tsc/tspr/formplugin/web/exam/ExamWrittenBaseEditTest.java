/*
 * Tests the written exam edit form. A new exam takes its file from appFileId and gets exam type
 * "1" and a "请输入" tip on examtime, while a stored exam keeps its own file and type.
 */
package kd.tsc.tspr.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

class ExamWrittenBaseEditTest extends ExamTestBase {
    @Test
    void newExamIsLinkedToTheFileAndWrittenAndExamTimeGetsItsTip() {
        DynamicObject file = file();
        FormView edit = FormView.open(bill("tspr_examwritten", null, "appFileId", file.getPkValue()));
        assertEquals(file.getPkValue(), edit.getModel().getDataEntity().getLong("appfile"));
        assertEquals("1", edit.getModel().getValue("examtype"));
        assertEquals("请输入", edit.getControlMetadata().get("examtime").get("eip"));
    }

    @Test
    void examOpenedForEditKeepsItsFileAndType() {
        DynamicObject file = file();
        long exam = exam("tspr_examwritten", file, "2", 1, 1);
        // file() makes a second file, so appFileId differs from the exam's own file and is ignored
        // for stored exams.
        FormView edit = FormView.open(bill("tspr_examwritten", exam, "appFileId", file().getPkValue()));
        assertEquals(file.getPkValue(), edit.getModel().getDataEntity().getLong("appfile"));
        assertEquals("2", edit.getModel().getValue("examtype"));
    }
}
