/*
 * Tests the candidate picker list tspr_appfilelistf7. Its two list types are shown with
 * tssrm_appfile_viewm (0) and tssrm_appfile_viewc (1), and each needs its own permission row.
 * Picked files are echoed to a custom control through addItems, removeItem and removeAllItems
 * calls, and in lookup OK returns the picks to the opener. seed saves three files, only Tom with a
 * resume photo, and makes Li the current user with no permissions; each test grants what it needs.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tspr.FormTestBase;

class AppFileListF7PluginTest extends FormTestBase {
    private Object user;

    @BeforeEach
    void seed() {
        user = row("bos_user", "name", "Li").getPkValue();
        RequestContext.get().setCurrUserId((Long) user);
        row("tspr_appfile", "name", "Tom", "appres", row("tstpm_rsm", "photo", "/photo/tom.png"));
        row("tspr_appfile", "name", "Ann");
        row("tspr_appfile", "name", "Bob");
    }

    private void grant(String entity) {
        // One permission row per list form, valid on all orgs.
        row("perm_userperm", "user", user, "permitem", "47150e89000000ac", "entity", entity, "allorg", true);
    }

    private static ListView open(Object... params) {
        return (ListView) FormView.open(param(new ListShowParameter(), "tspr_appfilelistf7", params));
    }

    @SuppressWarnings("unchecked")
    private static List<String> shown(ListView list, String key) {
        // The control's data is the list of calls sent to it; only the last call is read.
        List<Object> data = list.<CustomControl>getControl("customcontrolap").getData();
        Map<String, Object> last = (Map<String, Object>) data.get(data.size() - 1);
        assertEquals("addItems", last.get("methodname"));
        // addItems carries its items in the first argument's items list; key selects each item's
        // text, path or value.
        List<Map<String, Object>> items = (List<Map<String, Object>>) ((List<Map<String, Object>>) last.get("args")).get(0).get("items");
        return items.stream().map(i -> (String) i.get(key)).collect(Collectors.toList());
    }

    @Test
    void openingNeedsTheRightOfTheAskedTypeAndOffersOnlyPermittedTypes() {
        // With no permission at all, opening is cancelled with this message.
        assertEquals("您暂无候选人列表的菜单权限", open().getCancelMessage());
        grant("tssrm_appfile_viewc");
        // Asking for type 0 through chanrgrange without the viewm right is cancelled too, although
        // viewc is granted.
        assertEquals("您暂无候选人列表的菜单权限", open("chanrgrange", "0").getCancelMessage());
        ListView list = open();
        assertNull(list.getCancelMessage());
        // With only viewc granted, the type defaults to 1 and the combo offers only 1.
        assertEquals("1", list.getModel().getDataEntity().getString("listtype"));
        assertEquals(List.of("1"), list.<ComboEdit>getControl("listtype").getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));
        grant("tssrm_appfile_viewm");
        list = open();
        assertEquals(List.of("0", "1"), list.<ComboEdit>getControl("listtype").getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList()));
        // With both rights, 0 comes first and is the default, while chanrgrange 1 selects type 1.
        assertEquals("0", list.getModel().getDataEntity().getString("listtype"));
        assertEquals("1", open("chanrgrange", "1").getModel().getDataEntity().getString("listtype"));
    }

    @Test
    void eachTypeListsItsFormAndKeepsItsOwnSelection() {
        grant("tssrm_appfile_viewm");
        grant("tssrm_appfile_viewc");
        ListView list = open();
        assertEquals("tssrm_appfile_viewm", ((ListShowParameter) list.getFormShowParameter()).getBillFormId());
        list.selectRows(0);
        // Switching type swaps the list's bill form id; right after this first switch the control
        // shows Tom.
        list.edit("listtype", "1");
        assertEquals("tssrm_appfile_viewc", ((ListShowParameter) list.getFormShowParameter()).getBillFormId());
        assertEquals(List.of("Tom"), shown(list, "text"));
        list.selectRows(1, 2);
        list.edit("listtype", "0");
        assertEquals("tssrm_appfile_viewm", ((ListShowParameter) list.getFormShowParameter()).getBillFormId());
        // Rows 1 and 2 were picked under type 1, yet back under type 0 only Tom shows, and
        // returning to type 1 shows all three, so each type restores its own selection.
        assertEquals(List.of("Tom"), shown(list, "text"));
        list.edit("listtype", "1");
        assertEquals(List.of("Tom", "Ann", "Bob"), shown(list, "text"));
    }

    @Test
    void selectedRowsShowWithNameAndPhotoInSelectionOrder() {
        grant("tssrm_appfile_viewm");
        ListView list = open();
        list.selectRows(1, 0);
        // Items appear in click order, Ann before Tom; Ann has no resume photo, so her path is the
        // default person image.
        assertEquals(List.of("Ann", "Tom"), shown(list, "text"));
        assertEquals(List.of("/images/pc/emotion/default_person_82_82.png", "/photo/tom.png"), shown(list, "path"));
        list.refresh();
        // A refresh sends the same items in the same order.
        assertEquals(List.of("Ann", "Tom"), shown(list, "text"));
    }

    @Test
    void selectionPastThousandRowsIsKeptInParts() {
        grant("tssrm_appfile_viewm");
        // 998 more plus the three seeded files make 1001 rows, one past a thousand.
        IntStream.range(0, 998).forEach(i -> row("tspr_appfile", "name", "F" + i));
        ListView list = open();
        list.selectRows(IntStream.range(0, 1001).toArray());
        // The 1001 selected rows are cached in two parts under billlistap_lsrc, yet all of them
        // still reach the control.
        assertEquals("2", list.getPageCache().get("billlistap_lsrc"));
        assertEquals(1001, shown(list, "value").size());
    }

    @Test
    void removingItemsDropsThemFromSelectionAndControl() {
        grant("tssrm_appfile_viewm");
        ListView list = open();
        list.selectRows(0, 1, 2);
        String ann = list.getRows().get(1).getString("id");
        // removeItem arrives with a JSON array of id strings; Ann leaves the selection and the
        // same call is echoed back to the control with her id as its argument.
        list.customEvent("customcontrolap", "removeItem", "[\"" + ann + "\"]");
        assertEquals(List.of(list.getRows().get(0).getPkValue(), list.getRows().get(2).getPkValue()),
                list.getSelectedRows().stream().map(r -> r.getPrimaryKeyValue()).collect(Collectors.toList()));
        List<Object> data = list.<CustomControl>getControl("customcontrolap").getData();
        assertEquals(Map.of("methodname", "removeItem", "args", List.of(ann)), data.get(data.size() - 1));
        // removeAllItems clears the whole selection and is echoed with no arguments.
        list.customEvent("customcontrolap", "removeAllItems", null);
        assertTrue(list.getSelectedRows().isEmpty());
        assertEquals(Map.of("methodname", "removeAllItems"), data.get(data.size() - 1));
    }

    private static ListView lookUp(FormView opener) {
        // maxSelectNumber is passed as the string "3".
        ListShowParameter picker = param(new ListShowParameter(), "tspr_appfilelistf7", "maxSelectNumber", "3");
        picker.setLookUp(true);
        opener.showForm(picker);
        return (ListView) opener.child("tspr_appfilelistf7");
    }

    @Test
    void okReturnsThePicksUpToTheMaximum() {
        grant("tssrm_appfile_viewm");
        row("tspr_appfile", "name", "Eve");
        FormView opener = FormView.open(param(new FormShowParameter(), "tssrm_appfile_viewm"));
        ListView list = lookUp(opener);
        // Four picks exceed the maximum of 3: OK shows the limit notice, returns nothing and
        // leaves the list open.
        list.selectRows(0, 1, 2, 3);
        list.click("btnok");
        assertEquals(List.of("最多只能选择3条数据"), list.getNotifications());
        assertTrue(opener.getReceived().isEmpty() && !list.isClosed());
        list = lookUp(opener);
        // Two picks are returned in click order, row 2 first, and OK closes the list.
        list.selectRows(2, 0);
        list.click("btnok");
        assertTrue(list.isClosed());
        assertEquals(List.of(list.getRows().get(2).getPkValue(), list.getRows().get(0).getPkValue()),
                ((ListSelectedRowCollection) opener.getReceived().get(0)).stream().map(r -> r.getPrimaryKeyValue()).collect(Collectors.toList()));
    }

    @Test
    void hyperlinkOpensTheFileInTheCurrentTypeForm() {
        grant("tssrm_appfile_viewm");
        grant("tssrm_appfile_viewc");
        ListView list = open();
        list.edit("listtype", "1");
        // Under type 1, the name link of row 1 opens Ann in tssrm_appfile_viewc as a new main tab.
        list.hyperLink("name", 1);
        FormView file = list.child("tssrm_appfile_viewc");
        assertEquals("Ann", file.getModel().getDataEntity().getString("name"));
        assertEquals(ShowType.MainNewTabPage, file.getFormShowParameter().getOpenStyle().getShowType());
    }
}
