/*
 * Tests the questionnaire picker opened from an interview arrangement form. A tree lists the
 * questionnaires that the given createorg may use under the base data control strategy. They are
 * filtered by evaluation type, enablement and recruitment scene and sorted newest first. Defaults
 * handed over in the parent's page cache decide the focused node and the preview, which opens the
 * evaluation form in select mode inside a panel. Confirm returns the chosen questionnaire's id to
 * the parent, and cancel returns nothing.
 */
package kd.tsc.tspr.formplugin.web.intv;

import static kd.tsc.tspr.formplugin.web.intv.IntvEvlBaseEditTest.entries;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Image;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.form.FormView;
import kd.tsc.tspr.FormTestBase;

class SelectIntEvaDetailPluginTest extends FormTestBase {
    /**
     * Every open within a test shares this parent, so received data accumulates across pickers.
     */
    private final FormView parent = FormView.open(param(new FormShowParameter(), "tspr_intvarrange"));

    private static String qunr(String number, String name, long org, String type, String enable, Long scene, long time) {
        // A null scene stores an empty recruscene collection; otherwise one entry holds the scene
        // id. createtime comes from the given milliseconds and decides the tree order.
        return row("tsrbd_intvevlqunr", "number", number, "name", name, "createorg", org, "evltype", type, "enable", enable, "group", 5L,
                "recruscene", scene == null ? entries() : entries(1L, new Object[]{"fbasedataid_id", scene}), "createtime", new Date(time)).getPkValue().toString();
    }

    private FormView open(Object... params) {
        parent.showForm(param(new FormShowParameter(), "tspr_selectintevadetail", params));
        return parent.child("tspr_selectintevadetail");
    }

    /**
     * Returns the names under the first root node, or an empty list when it has no children.
     */
    private static List<String> tree(FormView picker) {
        List<TreeNode> roots = picker.<TreeView>getControl("treeview").getNodes();
        List<TreeNode> children = roots.get(0).getChildren();
        return children == null ? List.of() : children.stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    @Test
    void listsTheQuestionnairesTheOrgMayUseByTypeAndScene() {
        FormView none = open("createorg", "100");
        assertEquals(List.of("评价表基础资料未配置基础数据管控策略，请联系管理员。"), none.getNotifications());
        assertTrue(none.<TreeView>getControl("treeview").getNodes().isEmpty());
        // Lets org 100 use questionnaires created by org 1 as well as its own; Q4 of org 300 stays
        // out.
        row("bos_ctrlstrategy", "entity", "tsrbd_intvevlqunr", "useorg", 100L, "createorg", 1L);
        qunr("Q3", "Alpha", 100L, "1", "1", 9L, 1000L);
        qunr("Q2", "Beta", 1L, "1", "1", null, 2000L);
        qunr("Q1", "Off", 100L, "1", "0", null, 3000L);
        qunr("Q4", "Other org", 300L, "1", "1", null, 3000L);
        qunr("Q5", "Other scene", 100L, "1", "1", 8L, 3000L);
        qunr("Q7", "Gamma", 100L, "2", "1", 9L, 1000L);
        qunr("Q6", "Delta", 1L, "2", "1", null, 2000L);
        // With no evltype only type "1" is listed. Beta, with no scene, and Alpha, with scene 9,
        // match scene 9, while Off is disabled and Other scene has scene 8. Beta's later
        // createtime puts it first.
        assertEquals(List.of("Beta", "Alpha"), tree(open("createorg", "100", "recruittypid", "5", "recruscene", "9")));
        // Without a scene, every type "1" questionnaire of a permitted org is listed, newest
        // first.
        assertEquals(List.of("Other scene", "Beta", "Alpha"), tree(open("createorg", "100", "evltype", "1")));
        assertEquals(List.of("Delta", "Gamma"), tree(open("createorg", "100", "evltype", "2", "recruittypid", "5", "recruscene", "9")));
        // A recruittypid without a recruscene lists nothing.
        assertEquals(List.of(), tree(open("createorg", "100", "evltype", "2", "recruittypid", "5")));
    }

    @Test
    void focusesAndPreviewsTheParentsDefaultsElseShowsTheEmptyPicture() {
        row("bos_ctrlstrategy", "entity", "tsrbd_intvevlqunr", "useorg", 100L, "createorg", 100L);
        String alpha = qunr("Q1", "Alpha", 100L, "1", "1", null, 1000L);
        String beta = qunr("Q2", "Beta", 100L, "1", "1", null, 2000L);
        FormView empty = open("createorg", "100");
        assertEquals(true, empty.getVisible().get("panel_defintvevl"));
        assertEquals("/images/pc/emotion/rcgyy_xzmsb_280_160.png", empty.<Image>getControl("imgdef").getUrl());
        parent.getPageCache().put("defaultid", alpha);
        parent.getPageCache().put("opendefaultid", beta);
        FormView picker = open("createorg", "100");
        assertEquals(alpha, picker.<TreeView>getControl("treeview").getFocused().getId());
        // The parent's defaultid is taken out of its cache once it has been read.
        assertNull(parent.getPageCache().get("defaultid"));
        assertEquals(Map.of("panel_defintvevl", false, "panel_intvevl", true), picker.getVisible());
        FormView preview = picker.child("tspr_intvevl");
        // The preview follows opendefaultid, not the focused defaultid.
        assertEquals(List.of(beta, "select", "panel_intvevl"), List.of(preview.getFormShowParameter().getCustomParam("evlFormId"),
                preview.getFormShowParameter().getCustomParam("sourceType"), preview.getFormShowParameter().getOpenStyle().getTargetKey()));
        assertEquals("Beta", preview.getModel().getValue("evltitle"));
        picker.click("btn_confirm");
        // Confirm returns the previewed questionnaire, beta, rather than the focused alpha.
        assertEquals(List.of(Map.of("defaultid", beta)), parent.getReceived());
    }

    @Test
    void clickPreviewsSearchNarrowsConfirmReturnsAndCancelCloses() {
        row("bos_ctrlstrategy", "entity", "tsrbd_intvevlqunr", "useorg", 100L, "createorg", 100L);
        String alpha = qunr("Q1", "Alpha", 100L, "1", "1", null, 1000L);
        qunr("Q2", "Beta", 100L, "1", "1", null, 2000L);
        FormView picker = open("createorg", "100");
        picker.treeNodeClick("treeview", alpha);
        assertEquals("Alpha", picker.child("tspr_intvevl").getModel().getValue("evltitle"));
        assertEquals(true, picker.getVisible().get("panel_intvevl"));
        // Search matches part of a name.
        picker.search("lph");
        assertEquals(List.of("Alpha"), tree(picker));
        picker.click("btn_confirm");
        assertTrue(picker.isClosed());
        assertEquals(List.of(Map.of("defaultid", alpha)), parent.getReceived());
        FormView other = open("createorg", "100");
        other.click("btn_cancel");
        assertTrue(other.isClosed());
        // Cancel adds nothing to what the parent received.
        assertEquals(1, parent.getReceived().size());
    }
}
