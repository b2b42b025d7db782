/*
 * Tests the candidate file header that AppFileFormHelper.showAppFileHeaderForm opens as a child of
 * a parent form. openUnder saves a position, a resume and a file with QA result 1, opens the given
 * parent with the file id, and asks the helper for the header. The tests cover what the header
 * shows under a QA check parent and under another parent, where its label clicks lead, and what
 * stays empty when no file id is given.
 */
package kd.tsc.tspr.formplugin.web.appfile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.tsc.tspr.FormTestBase;
import kd.tsc.tspr.business.domain.appfile.form.AppFileFormHelper;

class AppFileHeadPluginTest extends FormTestBase {
    /**
     * The parent form id decides whether QA pictures are handled; a null photo exercises the
     * default picture.
     */
    private FormView openUnder(String parentId, String photo) {
        DynamicObject position = row("tspr_position", "name", "Java Dev", "number", "POS-1");
        DynamicObject rsm = row("tstpm_rsm", "photo", photo, "name", "Tom CV");
        // Result code 1 is what makes qapasspic visible in the first test.
        DynamicObject file = row("tspr_appfile", "name", "Tom", "position", position, "appres", rsm, "qacheckresult", "1");
        FormView parent = FormView.open(param(new FormShowParameter(), parentId, "appFileId", file.getPkValue().toString()));
        AppFileFormHelper.showAppFileHeaderForm(parent, file.getLong("id"), "flex_head", null);
        return parent.child("tspr_appfilehead");
    }

    @Test
    void underQACheckShowsFileLabelsPhotoAndQAResult() {
        FormView head = openUnder("tspr_qacheck", "/photo/tom.png");
        assertNotNull(head.getPageCache().get("appfile"));
        assertEquals("Tom", head.<Label>getControl("lblname").getText());
        assertEquals("Java Dev", head.<Label>getControl("lblposname").getText());
        // The first form the header shows is the label page, opened without buttons and limited to
        // category "A".
        FormShowParameter label = head.getShownForms().get(0);
        assertEquals(false, label.getCustomParam("isShowButton"));
        assertEquals(List.of("A"), label.getCustomParam("categories"));
        assertEquals("/photo/tom.png", head.<Image>getControl("headpic").getUrl());
        assertEquals(false, head.getVisible().get("stdresentrypic"));
        // Only the picture matching result 1 is visible; the pending picture and stdresentrypic
        // are hidden.
        assertEquals(true, head.getVisible().get("qapasspic"));
        assertEquals(false, head.getVisible().get("qapendingpic"));
    }

    @Test
    void underAnotherParentNoQAPictureAndClicksUseTheCachedFile() {
        FormView head = openUnder("tspr_advert", null);
        // With no resume photo the header falls back to a default person image.
        assertTrue(head.<Image>getControl("headpic").getUrl().contains("default_person"));
        // Under a parent other than tspr_qacheck the QA picture visibility is never set, so the
        // map holds null rather than false.
        assertNull(head.getVisible().get("qapasspic"));

        head.click("lblname");
        FormView rsm = head.child("tstpm_rsm");
        // Clicking the name opens the file's resume read-only, with the resume row loaded.
        assertEquals(List.of(OperationStatus.VIEW, "Tom CV"), List.of(rsm.getFormShowParameter().getStatus(), rsm.getModel().getValue("name")));
        head.click("lblposname");
        FormView pos = head.child("tspr_position");
        // The position form takes the position name as its caption and shows the position number.
        assertEquals(List.of("Java Dev", "POS-1"), List.of(pos.getFormShowParameter().getCaption(), pos.getModel().getValue("number")));
        // The label page is reachable as a child, with the caption 标签.
        assertEquals("标签", head.child("tspr_labelpage").getFormShowParameter().getCaption());
    }

    @Test
    void withoutAppFileIdTheHeaderStaysEmpty() {
        // Opened directly with no appFileId: labels and picture stay null, no label page is shown,
        // and stdresentrypic is still hidden.
        FormView head = FormView.open(param(new FormShowParameter(), "tspr_appfilehead"));
        assertNull(head.<Label>getControl("lblname").getText());
        assertNull(head.<Image>getControl("headpic").getUrl());
        assertTrue(head.getShownForms().isEmpty());
        assertEquals(false, head.getVisible().get("stdresentrypic"));
    }
}
