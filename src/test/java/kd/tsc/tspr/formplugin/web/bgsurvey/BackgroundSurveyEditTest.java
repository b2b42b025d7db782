/*
 * Tests the background survey form shown as a child of the candidate file's background survey
 * bill. Each test opens the pair through open. open keeps the parent view in a field, so effects
 * on the parent, such as notifications from a save, can be checked afterwards. The cases cover how
 * a survey is linked to its file and which labels and buttons the user's permission and the stored
 * conclusion reveal. They also check how attachment uploads, removals and downloads are written to
 * the file's operation records.
 */
package kd.tsc.tspr.formplugin.web.bgsurvey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.FormTestBase;

class BackgroundSurveyEditTest extends FormTestBase {
    /**
     * Replaced on every open call, so it holds the parent of the most recently opened survey.
     */
    private FormView parent;

    /**
     * The file's key goes to the parent as its primary key and to the survey as the appFileId
     * custom parameter; a null surveyId opens a new survey.
     */
    private FormView open(DynamicObject file, Object surveyId) {
        BillShowParameter p = param(new BillShowParameter(), "tspr_appfilebgsurvey");
        p.setPkId(file.getPkValue());
        parent = FormView.open(p);
        BillShowParameter s = param(new BillShowParameter(), "tspr_backgroundsurvey", "appFileId", file.getPkValue());
        s.setPkId(surveyId);
        parent.showForm(s);
        return parent.child("tspr_backgroundsurvey");
    }

    /**
     * createorg is the org that the permission rows in the tests are matched against.
     */
    private static DynamicObject file(long org) { return row("tspr_appfile", "createorg", org); }

    @Test
    void newSurveyIsLinkedToTheFileAndAStoredOneKeepsItsOwn() {
        DynamicObject file = file(100L);
        DynamicObject other = file(100L);
        assertEquals(file.getPkValue(), open(file, null).getModel().getDataEntity().getDynamicObject("appfile").getPkValue());
        Object stored = row("tspr_backgroundsurvey", "appfile", other).getPkValue();
        // The survey is opened with the appFileId of file, yet the stored one still points at
        // other, so the parameter only fills in new surveys.
        assertEquals(other.getPkValue(), open(file, stored).getModel().getDataEntity().getDynamicObject("appfile").getPkValue());
    }

    @Test
    void showsNumberConclusionAndEditButtonOnlyWithThePermission() {
        DynamicObject file = file(100L);
        // User 7 holds the permission item on the file's org 100. User 8 holds the same item on
        // org 200, which does not match, so only user 7 sees the edit button.
        row("perm_userperm", "user", 7L, "permitem", "2C8JVDE25MYW", "entity", "tspr_appfile", "org", 100L);
        row("perm_userperm", "user", 8L, "permitem", "2C8JVDE25MYW", "entity", "tspr_appfile", "org", 200L);
        RequestContext.get().setCurrUserId(7L);
        FormView normal = open(file, row("tspr_backgroundsurvey", "appfile", file, "txtnumber", "BG001", "cmbconclusion", "N").getPkValue());
        assertEquals("BG001", normal.<Label>getControl("lblbackgroundno").getText());
        // Conclusion "N" shows the normal label and hides the other one; "Y" below does the
        // opposite.
        assertEquals(Map.of("lblconclusionnormal", true, "lblconclusionexist", false, "editbackgroundsurvey", true), normal.getVisible());
        RequestContext.get().setCurrUserId(8L);
        FormView exist = open(file, row("tspr_backgroundsurvey", "appfile", file, "cmbconclusion", "Y").getPkValue());
        assertEquals(Map.of("lblconclusionnormal", false, "lblconclusionexist", true, "editbackgroundsurvey", false), exist.getVisible());
        // The second survey has no txtnumber, so the number label stays unset.
        assertEquals(null, exist.<Label>getControl("lblbackgroundno").getText());
    }

    @Test
    void editButtonRunsTheParentsSave() {
        DynamicObject file = file(100L);
        open(file, null).click("editbackgroundsurvey");
        // The notification lands on the parent, which shows that the child's button runs the
        // parent's save.
        assertEquals(List.of("操作成功"), parent.getNotifications());
    }

    @Test
    void recordsUploadRemovalAndDownloadAndAsksTheParentToRefresh() {
        RequestContext.get().setCurrUserId(7L);
        DynamicObject file = file(100L);
        Object id = row("tspr_backgroundsurvey", "appfile", file).getPkValue();
        // This attachment is bound to the stored survey before opening, through the same form id,
        // the survey's key as interid and the same panel.
        row("bos_attachment", "formid", "tspr_backgroundsurvey", "interid", id, "panel", "attachmentpanelap", "uid", "u1", "name", "old.pdf");
        FormView survey = open(file, id);
        survey.upload("attachmentpanelap", Map.of("uid", "u2", "name", "new.pdf", "url", "/new.pdf"));
        survey.invokeOperation("save");
        // "refresh" is handed back so the parent reloads after the save.
        assertEquals("refresh", survey.getReturnedData());
        survey.removeAttachment("attachmentpanelap", "u1");
        // The page cache entry that tracks this panel's attachments drops the removed uid.
        assertFalse(survey.getPageCache().get("BackgroundSurveyAttach").contains("u1"));
        survey.download("attachmentpanelap", "u2");
        // Ordered by id, so the records come out in the order the three actions happened.
        DynamicObject[] records = new HRBaseServiceHelper("tspr_appfileoprecord").query("id", new QFilter[0], "id");
        assertEquals(List.of("上传附件 new.pdf", "删除附件 old.pdf", "下载附件 new.pdf"),
                Arrays.stream(records).map(r -> r.getString("operation") + " " + r.getString("title")).toList());
        // Every record carries the file, the survey key as bizid and the current user as operator.
        assertTrue(Arrays.stream(records).allMatch(r -> r.get("appfile").equals(file.getPkValue()) && r.get("bizid").equals(id) && r.getLong("operator") == 7L));
    }
}
