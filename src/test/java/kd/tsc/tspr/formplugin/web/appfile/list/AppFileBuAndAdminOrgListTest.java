/*
 * Tests the candidate file list tspr_appfileorglist, which filters rows by the current user's
 * permissions. seed gives user Li security level 2 and permissions on create org HQ and admin org
 * Sales, then saves four files. F1 passes every rule, while F2 fails only on create org, F3 only
 * on admin org and F4 only on level. The tests show which rules apply with and without lookup, and
 * for a superuser.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.tsc.tspr.FormTestBase;

class AppFileBuAndAdminOrgListTest extends FormTestBase {
    private Object user;
    private Object level2;

    @BeforeEach
    void seed() {
        // A file passes the level rule when its rank is at most the user's rank 2: F1 and F2 pass
        // and F4 at rank 3 does not.
        Object level1 = row("tspr_seclevel", "rank", 1).getPkValue();
        level2 = row("tspr_seclevel", "rank", 2).getPkValue();
        Object level3 = row("tspr_seclevel", "rank", 3).getPkValue();
        user = row("bos_user", "name", "Li", "seclevel", level2).getPkValue();
        RequestContext.get().setCurrUserId((Long) user);
        Object org1 = row("bos_org", "name", "HQ").getPkValue();
        Object org2 = row("bos_org", "name", "Branch").getPkValue();
        Object adminOrg1 = row("haos_adminorghr", "name", "Sales").getPkValue();
        Object adminOrg2 = row("haos_adminorghr", "name", "R&D").getPkValue();
        // Both permission rows use the same permission item; one grants HQ as create org, the
        // other Sales as admin org.
        row("perm_userperm", "user", user, "permitem", "47150e89000000ac", "org", org1);
        row("tsrbd_adminorgperm", "user", user, "permitem", "47150e89000000ac", "adminorg", adminOrg1);
        row("tspr_appfile", "name", "F1", "createorg", org1, "adminorg", adminOrg1, "seclevel", level1);
        row("tspr_appfile", "name", "F2", "createorg", org2, "adminorg", adminOrg1, "seclevel", level2);
        row("tspr_appfile", "name", "F3", "createorg", org1, "adminorg", adminOrg2, "seclevel", level1);
        row("tspr_appfile", "name", "F4", "createorg", org1, "adminorg", adminOrg1, "seclevel", level3);
    }

    private static List<String> names(List<DynamicObject> rows) {
        return rows.stream().map(r -> r.getString("name")).collect(Collectors.toList());
    }

    private static ListView open(boolean lookUp) {
        ListShowParameter parameter = param(new ListShowParameter(), "tspr_appfileorglist");
        parameter.setLookUp(lookUp);
        return (ListView) ListView.open(parameter);
    }

    @Test
    void lookupListsFilesOfPermittedCreateOrgsAdminOrgsAndSecurityLevels() {
        ListView list = open(true);
        assertEquals(List.of("F1"), names(list.getRows()));
        // The permitted create-org ids are cached as a bracketed list, here the single id of HQ.
        assertEquals("[" + list.getRows().get(0).getLong("createorg") + "]", list.getPageCache().get("createorg"));
        // A refresh applies the same filters again and still leaves only F1.
        list.refresh();
        assertEquals(List.of("F1"), names(list.getRows()));
        // The admin-org F7 offers only the admin orgs the user holds.
        assertEquals(List.of("Sales"), names(list.filterF7("adminorg.id", "haos_adminorghr")));
        // Filtering on the admin-org column gives F1, F2 and F4, the admin-org rule alone, with
        // create org and level not applied.
        assertEquals(List.of("F1", "F2", "F4"), names(list.filterColumn("adminorg.name", "tspr_appfile")));
    }

    @Test
    void superUserGetsOnlyTheLookupCreateOrgFilter() {
        // Saves the user again with superuser on, keeping level 2.
        row("bos_user", "id", user, "superuser", true, "seclevel", level2);
        // In lookup a superuser still loses F2 by create org, but F3 and F4 pass admin org and
        // level.
        assertEquals(List.of("F1", "F3", "F4"), names(open(true).getRows()));
        ListView list = open(false);
        // Without lookup a superuser sees every file, and the F7 lists both admin orgs.
        assertEquals(List.of("F1", "F2", "F3", "F4"), names(list.getRows()));
        assertEquals(List.of("Sales", "R&D"), names(list.filterF7("adminorg.id", "haos_adminorghr")));
    }

    @Test
    void withoutLookupOnlyAdminOrgAndSecurityLevelApply() {
        // F3 fails admin org and F4 fails level; F2 passes because create org is checked only in
        // lookup.
        assertEquals(List.of("F1", "F2"), names(open(false).getRows()));
    }
}
