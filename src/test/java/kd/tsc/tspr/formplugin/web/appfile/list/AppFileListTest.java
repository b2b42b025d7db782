/*
 * Checks the application-file list (tspr_appfilelist) from seeded rows: the values it computes per
 * cell, the modal page each hyperlink opens and what that page is given, and how stage rules hide
 * columns and toolbar buttons once a position and stage are picked. The static helpers appFile,
 * open and pickStage are reused by the other list tests in this package. appFile seeds a file with
 * a fresh application resume and status "A", open shows the list with optional custom parameters,
 * and pickStage sets the two filters that the stage rules are looked up by.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tspr.FormTestBase;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

class AppFileListTest extends FormTestBase {

    /**
     * The defaults come first and more is appended after them as further key/value pairs, so more
     * must hold an even number of entries.
     */
    static DynamicObject appFile(DynamicObject position, DynamicObject stdRsm, Object... more) {
        List<Object> values = new ArrayList<>(List.of("position", position, "stdrsm", stdRsm, "appres", row("tstpm_rsm"), "filestatus", "A"));
        values.addAll(List.of(more));
        return row("tspr_appfile", values.toArray());
    }

    static ListView open(Object... customParams) {
        // customParams are handed to param as alternating keys and values, and the opened view is
        // cast to ListView because the form is a list.
        return (ListView) FormView.open(param(new ListShowParameter(), "tspr_appfilelist", customParams));
    }

    /** A person picks a position and a stage in the filter panel. */
    static void pickStage(ListView list, DynamicObject position, DynamicObject stage) {
        // Both filters are needed because the stage rules are keyed by the position's recruitment
        // process together with the stage, as the last test in this class sets up.
        list.filter("position.id", position.getPkValue().toString());
        list.filter("recrustg.id", stage.getPkValue().toString());
    }

    @Test
    void cellsShowFeedbackPositionSimilarLockBlacklistAndPortrait() {
        // Ann is marked as blacklisted, and the next row repeats her name and phone, which
        // together are expected to give blackliststatus "1" and similarres "1" on the first row.
        DynamicObject ann = row("tstpm_stdrsm", "name", "Ann", "phone", "1", "datastatus", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        row("tstpm_stdrsm", "name", "Ann", "phone", "1");
        // The number "POS0012345" is expected to show as "12345-Engineer", with its first five
        // characters dropped. "P01" below is shorter than that, so nothing appears before the dash
        // ("-Tester").
        DynamicObject first = appFile(row("tspr_position", "number", "POS0012345", "name", "Engineer"), ann,
                "nofkfilterfknum", 3, "nosuitfilterfknum", 2);
        // The lock only unlocks a minute from now, so the first file counts as locked
        // (flowlockstatus "1").
        row("tspr_appfileflowlock", "appfile", first, "autounlocktime", new Date(System.currentTimeMillis() + 60_000L));
        appFile(row("tspr_position", "number", "P01", "name", "Tester"), row("tstpm_stdrsm", "name", "Bob"));

        List<Map<String, Object>> cells = open().getCells();
        // The feedback counts fill slots in order. The nofk count 3 goes to slot 1 with picture
        // "1", and the nosuit count 2 goes to slot 2 with picture "3".
        Map<String, Object> expected = new HashMap<>(Map.of("fifbpic1", "1", "fifbnum1", "3", "fifbpic2", "3", "fifbnum2", "2",
                "positionnumbername", "12345-Engineer", "similarres", "1", "flowlockstatus", "1", "blackliststatus", "1", "portrait", "1"));
        // The unused slots 3 to 5 are expected to be empty strings, not null.
        for (String slot : new String[]{"3", "4", "5"}) {
            expected.put("fifbpic" + slot, "");
            expected.put("fifbnum" + slot, "");
        }
        // Passing the column name as the message shows which cell failed.
        expected.forEach((column, value) -> assertEquals(value, cells.get(0).get(column), column));
        assertEquals("-Tester", cells.get(1).get("positionnumbername"));
        assertEquals("0", cells.get(1).get("similarres"));
        // Without a lock or blacklist record these cells are null, whereas similarres falls back
        // to "0".
        assertNull(cells.get(1).get("flowlockstatus"));
        assertNull(cells.get(1).get("blackliststatus"));
        assertEquals("", cells.get(1).get("fifbpic1"));
        // Passing the unShowLabel custom parameter switches the portrait cell off.
        assertEquals("0", open("unShowLabel", "unShowLabel").getCells().get(0).get("portrait"));
    }

    @Test
    void linksOpenQACheckSimilarLockPortraitAndFeedbackPages() {
        DynamicObject ann = row("tstpm_stdrsm", "name", "Ann", "phone", "1");
        DynamicObject same = row("tstpm_stdrsm", "name", "Ann", "phone", "1");
        // Only two feedback counts are set, so slot 1 holds the suit count and slot 2 the tfpos
        // count, and slot 3 stays empty.
        DynamicObject first = appFile(row("tspr_position"), ann, "suitfilterfknum", 4, "tfposfilterfknum", 1);
        row("tspr_appfileflowlock", "appfile", first, "locker", row("bos_user"), "locktime", new Date(0L), "autounlocktime", new Date(System.currentTimeMillis() + 60_000L));
        appFile(row("tspr_position"), row("tstpm_stdrsm", "name", "Bob"));
        ListView list = open();
        // Row 1 (Bob) has no similar resume, lock or feedback, and row 0 has nothing in slot 3, so
        // none of these clicks may open a page.
        for (String column : new String[]{"similarres", "flowlockstatus", "fifbpic3"}) {
            list.hyperLink(column, 1);
        }
        list.hyperLink("fifbnum3", 0);
        assertEquals(List.of(), list.getShownForms());

        // Each click on row 0 opens one page, in the same order as the form ids asserted below.
        for (String column : new String[]{"qacheckresult", "similarres", "flowlockstatus", "portrait", "fifbpic2"}) {
            list.hyperLink(column, 0);
        }
        List<FormShowParameter> shown = list.getShownForms();
        assertEquals(List.of("tspr_qacheckdetail", "tspr_similarresume", "tspr_appfileflowlockinfo", "tspr_rsmportrait", "tspr_filterfeedbacklist"),
                shown.stream().map(FormShowParameter::getFormId).toList());
        shown.forEach(p -> assertEquals(ShowType.Modal, p.getOpenStyle().getShowType()));
        assertEquals(first.getPkValue(), shown.get(0).getCustomParam("appFileId"));
        // The similar-resume page receives only the other resume with Ann's name and phone, not
        // Ann's own record.
        assertEquals(List.of(same.getPkValue()), shown.get(1).getCustomParam("stdRsmIds"));
        // Each shown form must also be reachable as a child view of the list.
        shown.forEach(p -> assertNotNull(list.child(p.getFormId())));
        assertEquals(first.getLong("appres.id"), shown.get(3).getCustomParam("objId"));
        assertEquals(LabelTagObjTypeEnum.OUT_RESUME.getId(), shown.get(3).getCustomParam("objType"));
        assertEquals(first.getPkValue(), shown.get(4).getCustomParam("appFileId"));
        // The second slot, filled from tfposfilterfknum, passes feedbackType 5 to the feedback
        // list.
        assertEquals(5, shown.get(4).getCustomParam("feedbackType"));
    }

    @Test
    void columnsAndButtonsFollowTheChosenStage() {
        DynamicObject proc = row("tspr_recruproc");
        DynamicObject stage = row("tspr_recrustg");
        DynamicObject position = row("tspr_position", "recruproc", proc);
        // These list-field rules apply only to the pair of process and stage, so they take effect
        // after pickStage.
        row("tspr_stglistfield", "recruproc", proc, "recrustg", stage, "fieldkey", "similarres", "visible", false);
        row("tspr_stglistfield", "recruproc", proc, "recrustg", stage, "fieldkey", "portrait", "visible", true);
        // Every one of these operations is hidden for the stage, which is what drives the false
        // entries in the map below.
        for (String op : new String[]{"openfillresadd", "addtag", "transferposright", "hirerecomend", "hiresalary"}) {
            row("tspr_stgoperation", "recruproc", proc, "recrustg", stage, "operation", op, "visible", false);
        }
        appFile(position, row("tstpm_stdrsm"));
        ListView list = open();
        BillList billList = list.getControl("billlistap");
        // Before any stage is picked, no column rules are applied, and the default buttons show
        // the first toolbar set rather than the "1" set.
        assertEquals(List.of(), billList.getListFieldsControlColumns());
        assertEquals(true, list.getVisible().get("baropenfillresadd"));
        assertEquals(false, list.getVisible().get("baranalysisresadd1"));

        pickStage(list, position, stage);
        Map<Object, Object> columns = new HashMap<>();
        billList.getListFieldsControlColumns().forEach(c -> columns.put(c.get("key"), c.get("visible")));
        assertEquals(Map.of("similarres", false, "portrait", true), columns);
        // Once the stage is picked, the buttons ending in "1" become visible unless their
        // operation is hidden. Hiding addtag removes baraddtag but leaves barremovetag, and hiding
        // hiresalary removes only barhiresalary1.
        Map<String, Boolean> expected = Map.of("baropenfillresadd", false, "baraddtag", false, "barremovetag", true,
                "baranalysisresadd1", true, "barremovetag1", true, "barsavetalent1", true, "barhirejobrank1", true, "barhiresalary1", false);
        expected.forEach((key, visible) -> assertEquals(visible, list.getVisible().get(key), key));
    }
}
