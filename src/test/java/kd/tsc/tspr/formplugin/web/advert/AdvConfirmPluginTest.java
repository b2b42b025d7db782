/*
 * Tests the advert confirm dialog opened under an advert parent. The head and message parameters
 * fill the two labels and the dialog has no title bar. btn_content leaves only the named confirm
 * button visible, and each button closes the dialog and returns its answer to the parent.
 */
package kd.tsc.tspr.formplugin.web.advert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.tsc.tspr.FormTestBase;

class AdvConfirmPluginTest extends FormTestBase {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh parent whose received
     * list starts empty; this initializer runs before resetStore.
     */
    private final FormView parent = FormView.open(param(new FormShowParameter(), "tspr_advert"));

    private FormView openDialog(Object... customParams) {
        parent.showForm(param(new FormShowParameter(), "tspr_advconfirm", customParams));
        return parent.child("tspr_advconfirm");
    }

    @Test
    void showsTextsWithoutTitleAndOnlyTheNamedButton() {
        FormView dialog = openDialog("head", "Publish?", "message", "It goes live now.", "btn_content", "btnpub");
        assertFalse(dialog.getFormShowParameter().isShowTitle());
        assertEquals("Publish?", dialog.<Label>getControl("head").getText());
        assertEquals("It goes live now.", dialog.<Label>getControl("message").getText());
        assertEquals(true, dialog.getVisible().get("btnpub"));
        assertEquals(false, dialog.getVisible().get("btnaudit"));
        assertEquals(false, dialog.getVisible().get("btnok"));
    }

    @Test
    void withoutButtonContentOnlyCancelIsLeft() {
        FormView dialog = openDialog("head", "Audit?");
        assertEquals(false, dialog.getVisible().get("btnpub"));
        assertEquals(false, dialog.getVisible().get("btnaudit"));
        assertEquals(false, dialog.getVisible().get("btnok"));
        // The map has no entry for btncanel, so the cancel button's visibility is left unset
        // rather than switched on or off.
        assertEquals(null, dialog.getVisible().get("btncanel"));
    }

    @Test
    void confirmButtonsReturnYesAndCancelReturnsCancel() {
        // Each pass opens a fresh dialog under the same parent, so the parent collects one answer
        // per click in loop order.
        for (String button : List.of("btnpub", "btnaudit", "btnok", "btncanel")) {
            FormView dialog = openDialog("btn_content", button);
            dialog.click(button);
            assertTrue(dialog.isClosed());
        }
        assertEquals(List.of("Yes", "Yes", "Yes", "Cancel"), parent.getReceived());
    }
}
