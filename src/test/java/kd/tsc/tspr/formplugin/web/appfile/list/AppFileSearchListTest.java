/*
 * Covers the filter panel and row queries of the application-file list. The seed signs in a user
 * with two org permission records, builds a recruitment process with stages S1 and S2 and a status
 * T1 under S1, and adds labels of three object types. The tests then check the panel's columns,
 * defaults and picker contents, the home-page query parameters that stay in force until a refresh,
 * the row order and narrowing by filters, and the cascade from position to stage to status.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import static kd.tsc.tspr.formplugin.web.appfile.list.AppFileListTest.open;
import static kd.tsc.tspr.formplugin.web.position.PositionListF7PluginTest.multi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.FormTestBase;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

class AppFileSearchListTest extends FormTestBase {
    private Object user;
    private Object adminOrg;
    private DynamicObject org, proc, s1, s2, java, go;

    @BeforeEach
    void seed() {
        user = row("bos_user").getPkValue();
        // The user key is cast to Long because setCurrUserId takes a long.
        RequestContext.get().setCurrUserId((Long) user);
        org = row("bos_org");
        adminOrg = row("haos_adminorghr").getPkValue();
        // These two records give the user access through a permission item: one for org, and one
        // covering all admin orgs.
        row("perm_userperm", "user", user, "permitem", "47150e89000000ac", "org", org.getPkValue());
        row("tsrbd_adminorgperm", "user", user, "permitem", "47150e89000000ac", "allorg", true);
        proc = row("tspr_recruproc");
        s1 = row("tspr_recrustg", "name", "S1");
        s2 = row("tspr_recrustg", "name", "S2");
        // S2 is inserted before S1, but seq decides the order, so the stage picker later lists S1
        // before S2.
        row("tspr_recruprocstg", "recruproc", proc, "recrustg", s2, "seq", 2);
        row("tspr_recruprocstg", "recruproc", proc, "recrustg", s1, "seq", 1);
        row("tspr_recruprocstat", "recruproc", proc, "recrustg", s1, "recrustat", row("tspr_recrustat", "name", "T1"));
        java = row("tsrbd_label", "name", "Java", "labelcategory", "A", "objtype", LabelTagObjTypeEnum.APPFILE.getId());
        go = row("tsrbd_label", "name", "Go", "labelcategory", "C", "objtype", LabelTagObjTypeEnum.OUT_RESUME.getId());
        // This label has neither the APPFILE nor the OUT_RESUME type, and it is expected to be
        // missing from the label picker and its captions.
        row("tsrbd_label", "name", "Old", "labelcategory", "B", "objtype", 3L);
    }

    /**
     * The name copies the number, and posprin holds prin, so a null prin leaves the position
     * without the current user as principal. The "mine" range filter ("chanrgrange" "1") depends
     * on that principal.
     */
    private DynamicObject pos(String number, Object createOrg, String status, Object prin) {
        DynamicObject info = new DynamicObject(new MainEntityType("tspr_posmanageinfo"));
        info.set("posprin", multi(prin));
        return row("tspr_position", "number", number, "name", number, "createorg", createOrg, "positionstatus", status,
                "adminorgs", multi(adminOrg), "manageinfo", info, "recruproc", proc);
    }

    private DynamicObject file(String name, Object... more) {
        // The name, status "A" and org come first, and the pairs in more follow.
        return row("tspr_appfile", Stream.concat(Stream.of("name", name, "filestatus", "A", "createorg", org), Stream.of(more)).toArray());
    }

    private static List<String> names(List<DynamicObject> rows) { return rows.stream().map(r -> r.getString("name")).toList(); }
    private static List<String> names(ListView list) { return names(list.getRows()); }
    private static List<String> captions(FilterColumn column) {
        return ((CommonBaseDataFilterColumn) column).getComboItems().stream().map(i -> i.getCaption().toString()).toList();
    }
    private static String id(DynamicObject row) { return row.getPkValue().toString(); }

    /**
     * Opens the list with the home-page parameters: a query type, the time range "1", whether to
     * limit rows to the user's own positions, and the process and org.
     */
    private ListView home(int queryType, boolean isOwner) {
        return open("queryType", queryType, "recruitProcId", id(proc), "timeRangeType", "1", "isOwner", isOwner, "defaultOrgId", id(org));
    }

    @Test
    void panelColumnsDefaultsAndPickers() {
        // Only positions with status "A" in the default org are expected as captions. POS01B1 is
        // excluded by status, and POS01C1 by org until createorg is switched to org2.
        pos("POS01A1", org, "A", user);
        pos("POS01A2", org, "A", null);
        pos("POS01B1", org, "B", user);
        DynamicObject org2 = row("bos_org");
        pos("POS01C1", org2, "A", user);
        ListView list = open();
        FilterContainer panel = list.getControl("filtercontainerap");
        List<FilterColumn> columns = panel.getColumns();
        assertEquals(List.of("createorg.name", "adminorg.name", "position.positionstatus", "position.id", "recrustg.name", "recrustat.name",
                "filestatus", "chanrgrange", "offerstatus.name", "candidatelabel.id"), columns.stream().map(FilterColumn::getFieldName).toList());
        CommonBaseDataFilterColumn label = (CommonBaseDataFilterColumn) columns.get(9);
        // Each caption drops the first five characters of the number before the dash, so "POS01A1"
        // becomes "A1-POS01A1".
        assertEquals(List.of("A1-POS01A1", "A2-POS01A2"), captions(columns.get(3)));
        // The label captions are expected exactly as written, and the label picker allows several
        // choices.
        assertEquals(List.of("Java(IL)", "Go(AI)"), captions(label));
        assertTrue(label.isMulti());
        // With no default parameters, the file status filter starts at "A".
        assertEquals(List.of("A"), panel.getValues().get("filestatus"));
        assertEquals(List.of("Java", "Go"), names(list.filterF7("candidatelabel.id", "tsrbd_label")));
        // The "mine" range limits the position picker to positions where the user is principal, so
        // POS01A2 drops out.
        list.filter("chanrgrange", "1");
        assertEquals(List.of("POS01A1"), names(list.filterF7("position.id", "tspr_position")));
        list.filter("createorg.id", id(org2));
        assertEquals(List.of("POS01C1"), names(list.filterF7("position.id", "tspr_position")));

        // The default ids passed as custom parameters prefill their filters as strings, and in
        // that case filestatus is left empty.
        panel = open("defaultPositionId", "5", "defaultOrgId", "6", "defaultRecruStgId", "7").getControl("filtercontainerap");
        assertEquals(List.of(List.of("5"), List.of("6"), List.of("7"), List.of()),
                Stream.of("position.id", "createorg.id", "recrustg.id", "filestatus").map(panel.getValues()::get).toList());
    }

    @Test
    void homePageQueryUntilRefresh() {
        DynamicObject mine = pos("POS01A1", org, "A", user);
        // F1 to F3 share this status, and F3 is created at epoch time so that it falls outside
        // time range "1".
        DynamicObject screen = row("tspr_recrustat", "number", "tobefilter");
        Date now = new Date();
        file("F1", "position", mine, "recrustat", screen, "createtime", now);
        file("F2", "position", pos("POS01A2", org, "A", null), "recrustat", screen, "createtime", now);
        file("F3", "position", mine, "recrustat", screen, "createtime", new Date(0L));
        file("F4", "position", mine, "recrustat", row("tspr_recrustat", "number", "filtersent"), "createtime", now);
        ListView list = home(1, true);
        // The home query with isOwner true keeps only F1, which is the user's own, recent and in
        // the screening status.
        assertEquals(List.of("F1"), names(list));
        list.invokeOperation("refresh");
        // A refresh drops the home-page parameters, so all four files show.
        assertEquals(4, list.getRows().size());
        // With isOwner false, F2's position no longer matters, but F3 is still too old and F4 has
        // the other status.
        assertEquals(List.of("F1", "F2"), names(home(1, false)));
        // Query type 2 picks F4 (status "filtersent"), and type 13 matches none of the seeded
        // files.
        assertEquals(List.of("F4"), names(home(2, false)));
        assertEquals(List.of(), names(home(13, false)));
    }

    @Test
    void rowsOrderedAndNarrowed() {
        DynamicObject other = pos("POS01A2", org, "A", null);
        DynamicObject mine = pos("POS01A1", org, "A", user);
        file("F1", "position", mine, "enterlinktime", new Date(1L), "createtime", new Date(1L));
        DynamicObject f2 = file("F2", "position", other, "enterlinktime", new Date(2L));
        DynamicObject f3 = file("F3", "position", mine, "enterlinktime", new Date(1L), "createtime", new Date(3L));
        row("tsrbd_labelobj", "label", java, "objtype", LabelTagObjTypeEnum.APPFILE.getId(), "objid", f2.getPkValue());
        row("tsrbd_labelobj", "label", go, "objtype", LabelTagObjTypeEnum.APPFILE.getId(), "objid", f3.getPkValue());
        ListView list = open();
        // Rows sort by enterlinktime descending, then createtime descending: F2 (time 2) comes
        // first, and F3 beats F1 on createtime 3 against 1.
        assertEquals(List.of("F2", "F3", "F1"), names(list));
        list.filter("chanrgrange", "1");
        assertEquals(List.of("F3", "F1"), names(list));
        // Setting an empty value clears the range filter, so the label filter below acts on all
        // rows again.
        list.filter("chanrgrange", "");
        // Several labels match a file carrying any one of them, so F2 (Java) and F3 (Go) both
        // stay.
        list.filter("candidatelabel.id", id(java), id(go));
        assertEquals(List.of("F2", "F3"), names(list));
        list.filter("position.id", id(other));
        assertEquals(List.of("F2"), names(list));
        list = open();
        // Filtering by label name on a fresh list matches through the label records, so only F3,
        // tagged Go, is kept.
        list.filter("candidatelabel.name", "Go");
        assertEquals(List.of("F3"), names(list));
    }

    @Test
    void cascadingFiltersAndLists() {
        DynamicObject p1 = pos("POS01A1", org, "A", user);
        DynamicObject t1 = row("tspr_recrustat", "name", "T1");
        row("tspr_recruprocstat", "recruproc", proc, "recrustg", s2, "recrustat", row("tspr_recrustat", "name", "T2"));
        DynamicObject p2 = pos("POS01A2", org, "A", null), s3 = row("tspr_recrustg", "name", "S3");
        // p2 is moved to a process of its own and saved, so its stage list comes only from that
        // process (S3).
        p2.set("recruproc", row("tspr_recruproc"));
        new HRBaseServiceHelper("tspr_position").saveOne(p2);
        row("tspr_recruprocstg", "recruproc", p2.get("recruproc"), "recrustg", s3, "seq", 1);
        file("F1", "position", p1, "recrustg", s1, "recrustat", t1);
        file("F2", "position", p1, "recrustg", s2);
        file("F3", "position", p2, "recrustg", s3);
        row("tspr_offerstatus", "name", "O0", "index", 0);
        row("tspr_offerstatus", "name", "O1", "index", 1);
        ListView list = open();
        // Until a position is chosen, the stage and status lists are empty, and the offer status
        // column leaves out O0, whose index is 0.
        assertEquals(List.of(), list.filterColumn("recrustg.name", "tspr_recrustg"));
        assertEquals(List.of(), list.filterF7("recrustat.id", "tspr_recrustat"));
        assertEquals(List.of("O1"), names(list.filterColumn("offerstatus.name", "tspr_offerstatus")));
        list.filter("position.id", id(p1));
        // Choosing p1 lists its process's stages in seq order.
        assertEquals(List.of("S1", "S2"), names(list.filterF7("recrustg.id", "tspr_recrustg")));
        list.filter("recrustg.id", id(s1));
        // Choosing S1 lists only the status tied to S1 in the process.
        assertEquals(List.of("T1"), names(list.filterColumn("recrustat.name", "tspr_recrustat")));
        list.filter("recrustat.id", id(t1));
        assertEquals(List.of("F1"), names(list));

        // After the stage switches to S2, F2 shows even though it has no status, so the earlier
        // status choice no longer narrows the rows.
        list.filter("recrustg.id", id(s2));
        assertEquals(List.of("F2"), names(list));
        assertEquals(List.of("T2"), names(list.filterF7("recrustat.id", "tspr_recrustat")));
        list.filter("position.id", id(p2));
        assertEquals(List.of("F3"), names(list));
        assertEquals(List.of("S3"), names(list.filterF7("recrustg.id", "tspr_recrustg")));
        // S3's process has no status records, so the status picker is empty.
        assertEquals(List.of(), list.filterF7("recrustat.id", "tspr_recrustat"));
        list.filter("chanrgrange", "1");
        // Switching to "mine" gives both p1 files, so the earlier choice of p2 and S3 no longer
        // narrows the rows.
        assertEquals(List.of("F1", "F2"), names(list));
    }
}
