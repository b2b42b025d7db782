/*
 * Tests the examination edit form. A new examination is linked to the file from appFileId with
 * type "2" under the caption "新增测评". A stored examination keeps its file and type under the
 * caption "保存测评".
 */
package kd.tsc.tspr.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;

class ExaminationEditTest extends ExamTestBase {
    @Test
    void newExaminationIsLinkedToTheFileUnderTheNewCaption() {
        DynamicObject file = file();
        FormView edit = FormView.open(bill("tssrm_examination", null, "appFileId", file.getPkValue()));
        assertEquals(file.getPkValue(), edit.getModel().getDataEntity().getLong("appfile"));
        assertEquals("2", edit.getModel().getValue("examtype"));
        assertEquals("新增测评", edit.getFormShowParameter().getCaption());
    }

    @Test
    void examinationOpenedForEditKeepsFileAndTypeUnderTheSaveCaption() {
        DynamicObject file = file();
        long exam = exam("tssrm_examination", file, "1", 1, 1);
        // appFileId names a different file, and the stored file and type "1" still win.
        FormView edit = FormView.open(bill("tssrm_examination", exam, "appFileId", file().getPkValue()));
        assertEquals(file.getPkValue(), edit.getModel().getDataEntity().getLong("appfile"));
        assertEquals("1", edit.getModel().getValue("examtype"));
        assertEquals("保存测评", edit.getFormShowParameter().getCaption());
    }
}
