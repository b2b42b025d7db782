/*
 * Prints each stage instead of asserting it. The output shows the parent's advert name, the
 * dialog's two label texts and its button visibility map, then whether the click closed the dialog
 * and what the parent received.
 */
package kd.tsc.tspr;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;

/** The short example: seeds an advert, opens its confirm dialog under the advert form as the host does, and confirms. */
public class Example {
    public static void main(String[] args) {
        DynamicObject advert = FormTestBase.row("tspr_advert", "name", "Java developer, Shenzhen");
        // The second advert is never opened; the parent shows only the row whose pk is set on its
        // show parameter.
        FormTestBase.row("tspr_advert", "name", "Tester, Chengdu");
        BillShowParameter advertForm = FormTestBase.param(new BillShowParameter(), "tspr_advert");
        advertForm.setPkId(advert.getPkValue());
        FormView parent = FormView.open(advertForm);
        System.out.println("parent shows advert: " + parent.getModel().getValue("name"));

        // The message quotes the name read back from the parent model, so it names the first
        // advert.
        parent.showForm(FormTestBase.param(new FormShowParameter(), "tspr_advconfirm", "head", "Publish the advert?",
                "message", "\"" + parent.getModel().getValue("name") + "\" goes live on the career site.", "btn_content", "btnpub"));
        FormView dialog = parent.child("tspr_advconfirm");
        System.out.println("dialog head: " + dialog.<Label>getControl("head").getText());
        System.out.println("dialog message: " + dialog.<Label>getControl("message").getText());
        System.out.println("buttons shown or hidden: " + dialog.getVisible());

        // AdvConfirmPluginTest expects btnpub to close the dialog and hand "Yes" to the parent.
        dialog.click("btnpub");
        System.out.println("dialog closed: " + dialog.isClosed());
        System.out.println("parent received: " + parent.getReceived());
    }
}
