/*
 * Checks that once the tspr_irrdetail list has bound its data, the grid's selection checkbox
 * metadata is false.
 */
package kd.tsc.tspr.formplugin.web.advert;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.tsc.tspr.FormTestBase;

class IRRDetailListTest extends FormTestBase {
    @Test
    void gridSelectionCheckboxIsOffAfterBinding() {
        FormView list = FormView.open(param(new ListShowParameter(), "tspr_irrdetail"));
        // Boolean.FALSE is compared, so a missing entry fails as well.
        assertEquals(Boolean.FALSE, list.getControlMetadata().get("gridview").get("selcheckbox"));
    }
}
