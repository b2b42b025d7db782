/*
 * Checks that the list opened as tspr_positionlist shows every stored position: both seeded rows
 * appear, one with positionstatus B and one without, and Tester, added second, is expected in the
 * second cell row.
 */
package kd.tsc.tspr.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.tsc.tspr.FormTestBase;

class PositionPermissionListTest extends FormTestBase {
    @Test
    void listsEveryPosition() {
        row("tspr_position", "number", "P001", "name", "Engineer", "positionstatus", "B");
        row("tspr_position", "number", "P002", "name", "Tester");
        ListView list = (ListView) ListView.open(param(new ListShowParameter(), "tspr_positionlist"));
        assertEquals(2, list.getRows().size());
        assertEquals("Tester", list.getCells().get(1).get("name"));
    }
}
