/*
 * Checks which seeded positions the position picker list shows the signed-in user. Before each
 * test, seed creates three security levels, a user at rank 2 who becomes the current user, two
 * orgs, two admin orgs and five positions, P1 to P5, that differ in those fields and in principal.
 * Each test then adds grant rows and compares the shown names, in order, with the expected ones.
 * Most checks open the list through openAsPositionList, which sets the charge_listtype page-cache
 * key first.
 */
package kd.tsc.tspr.formplugin.web.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.tsc.tspr.FormTestBase;

public class PositionListF7PluginTest extends FormTestBase {
    /**
     * One permission item id shared by every perm_userperm and tsrbd_adminorgperm row the tests
     * add.
     */
    private static final String ITEM = "47150e89000000ac";
    private Object user;
    private Object level2;
    private Object org1;
    private Object adminOrg1;

    @BeforeEach
    void seed() {
        Object level1 = row("tspr_seclevel", "rank", 1).getPkValue();
        level2 = row("tspr_seclevel", "rank", 2).getPkValue();
        Object level3 = row("tspr_seclevel", "rank", 3).getPkValue();
        user = row("bos_user", "name", "Li", "seclevel", level2).getPkValue();
        // setCurrUserId takes a long, so the row id is cast to Long; a pk of another type would
        // throw ClassCastException here.
        RequestContext.get().setCurrUserId((Long) user);
        org1 = row("bos_org", "name", "HQ").getPkValue();
        Object org2 = row("bos_org", "name", "Branch").getPkValue();
        adminOrg1 = row("haos_adminorghr", "name", "Sales").getPkValue();
        Object adminOrg2 = row("haos_adminorghr", "name", "R&D").getPkValue();
        // P1 and P4 have the user as principal. P1 matches HQ, Sales and a level no higher than
        // rank 2, P5 matches HQ and Sales with no level, P2 is in Branch, P3 is in R&D and P4 sits
        // at rank 3.
        position("P1", org1, adminOrg1, level2, user);
        position("P2", org2, adminOrg1, level1, null);
        position("P3", org1, adminOrg2, level1, null);
        position("P4", org1, adminOrg1, level3, user);
        position("P5", org1, adminOrg1, null, null);
    }

    private static void position(String name, Object org, Object adminOrg, Object level, Object prin) {
        DynamicObject info = new DynamicObject(new MainEntityType("tspr_posmanageinfo"));
        // multi(null) still gives a one-row collection whose fbasedataid is null, so a position
        // without a principal has a principal entry that holds no id.
        info.set("posprin", multi(prin));
        row("tspr_position", "name", name, "createorg", org, "adminorgs", multi(adminOrg), "seclevel", level, "manageinfo", info);
    }

    /**
     * Wraps one id as a single row whose fbasedataid holds it, the shape used here for the
     * adminorgs and posprin references.
     */
    public static DynamicObjectCollection multi(Object id) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        DynamicObject one = new DynamicObject(new MainEntityType("multi"));
        one.set("fbasedataid", id);
        rows.add(one);
        return rows;
    }

    /**
     * Keeps the list's row order, since every assert compares ordered lists.
     */
    private static List<String> names(ListView list) {
        return list.getRows().stream().map(r -> r.getString("name")).collect(Collectors.toList());
    }

    private static ListView openAsPositionList() {
        ListView list = (ListView) ListView.open(param(new ListShowParameter(), "tspr_positionf7"));
        // The key is set after open, so refresh() is called to load the rows again with it in
        // place.
        list.getPageCache().put("charge_listtype", "tspr_position");
        list.refresh();
        return list;
    }

    @Test
    void listsDeliveredPositionsOrThosePermittedByOrgAdminOrgAndSecurityLevel() {
        // Grants HQ as org and Sales as admin org for the permission item, with no allorg flag.
        row("perm_userperm", "user", user, "permitem", ITEM, "org", org1);
        row("tsrbd_adminorgperm", "user", user, "permitem", ITEM, "adminorg", adminOrg1);
        // Opened without the charge_listtype key, only P1 and P4 are expected, the two positions
        // with the user as principal, P4 even though its rank 3 is above the user's rank 2.
        assertEquals(List.of("P1", "P4"), names((ListView) ListView.open(param(new ListShowParameter(), "tspr_positionf7"))));
        ListView list = openAsPositionList();
        // With the key, P1 (HQ, Sales, rank 2) and P5 (HQ, Sales, no level) are expected. P4 drops
        // out for rank 3, P2 for Branch and P3 for R&D.
        assertEquals(List.of("P1", "P5"), names(list));
        // Asking for P5 and P2 by name still yields only P5, so the grant limits hold under a name
        // filter.
        list.filter("name", "P5", "P2");
        assertEquals(List.of("P5"), names(list));
    }

    @Test
    void allOrgGrantsAndNoSecurityLevelLimitNothing() {
        row("perm_userperm", "user", user, "permitem", ITEM, "allorg", true);
        row("tsrbd_adminorgperm", "user", user, "permitem", ITEM, "allorg", true);
        // Adds a bos_user row with the user's id but no seclevel; this is the no-level case the
        // test name refers to.
        row("bos_user", "id", user, "name", "Li");
        // With allorg on both grants and no level, all five positions are expected, including P2
        // in Branch and P4 at rank 3.
        assertEquals(List.of("P1", "P2", "P3", "P4", "P5"), names(openAsPositionList()));
    }

    @Test
    void superUserSkipsAdminOrgAndSecurityLevel() {
        row("perm_userperm", "user", user, "permitem", ITEM, "org", org1);
        // The user row is written again as superuser, still at rank 2.
        row("bos_user", "id", user, "superuser", true, "seclevel", level2);
        // Only P2 in Branch is left out, so the HQ grant still limits the list. P3 in R&D, which
        // no admin org grant covers, and P4, above rank 2, are shown.
        assertEquals(List.of("P1", "P3", "P4", "P5"), names(openAsPositionList()));
    }
}
