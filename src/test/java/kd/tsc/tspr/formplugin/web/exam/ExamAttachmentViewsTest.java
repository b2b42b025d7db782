/*
 * Tests two attachment views opened from exam lists and checks that each view shows only the
 * attachments bound to the exam selected in its list.
 */
package kd.tsc.tspr.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** ExamWrittenFilePlugin and ExaminationAttachmentPlugin: the selected exam's attachments. */
class ExamAttachmentViewsTest extends ExamTestBase {
    /**
     * Row 0 is the chosen exam, because the lists sort the later exam day first (day 2 before day
     * 1). Of the three attachments only u1 qualifies. u2 belongs to the other exam, and u3 has the
     * chosen exam's key but a different form id, so both the key and the form id must match.
     * Returns the attachment names in panel order.
     */
    private List<Object> shown(String entity, String type, String listId, String viewId) {
        DynamicObject file = file();
        long other = exam(entity, file, type, 1, 1);
        long chosen = exam(entity, file, type, 2, 1);
        row("bos_attachment", "formid", entity, "interid", chosen, "panel", "attachmentpanelap", "uid", "u1", "name", "paper.pdf");
        row("bos_attachment", "formid", entity, "interid", other, "panel", "attachmentpanelap", "uid", "u2", "name", "other.pdf");
        row("bos_attachment", "formid", "tspr_other", "interid", chosen, "panel", "attachmentpanelap", "uid", "u3", "name", "x.pdf");
        ListView list = list(listId, file);
        list.selectRows(0);
        list.showForm(param(new FormShowParameter(), viewId));
        FormView view = list.child(viewId);
        return view.<AttachmentPanel>getControl("attachmentpanelap").getAttachmentData().stream().map(a -> a.get("name")).collect(Collectors.toList());
    }

    @Test
    void writtenExamViewShowsTheSelectedExamsAttachments() {
        assertEquals(List.of("paper.pdf"), shown("tspr_examwritten", "1", "tspr_examwrittenlist", "tspr_examwrittenfile"));
    }

    @Test
    void examinationViewShowsTheSelectedExaminationsAttachments() {
        assertEquals(List.of("paper.pdf"), shown("tssrm_examination", "2", "tspr_examinationlist", "tspr_examinationattachment"));
    }
}
