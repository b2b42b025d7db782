/*
 * Exercises the QA-check plugins opened under an application-file view. The popup either starts a
 * check task for another user or opens the current user's own check. The QA-check bill hosts an
 * info page that trades JSON with a custom control through initData, submit and cache messages and
 * stores the result. The detail list shows how long each task took and lets the creator press the
 * handler. The seed gives Ann and Bob rights on different orgs and creates the file under Ann's
 * org with a position whose evaluation form is 9, and each test switches the signed-in user with
 * signIn before acting.
 */
package kd.tsc.tspr.formplugin.web.appfile.qacheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.FormTestBase;

class QACheckPluginsTest extends FormTestBase {
    private static final HRBaseServiceHelper CHECKS = new HRBaseServiceHelper("tspr_qacheck");
    /**
     * A saved answer for dimension 50 and question 11, which are the ids given to the seeded
     * inspection dimension.
     */
    private static final String SAVED = "[{\"inspectdim\":\"50\",\"inspectqu\":\"11\",\"subanswer\":\"so so\"}]";
    /**
     * A submit payload that passes the test and carries the same answer with "so so" replaced by
     * "good", so a later check can tell which data was stored.
     */
    private static final String ANSWER = "{\"isTestPass\":true,\"evalResult\":" + SAVED.replace("so so", "good") + "}";
    private static final String PRESS = "pressqachecklabelap";
    private static final String PRESSED = "pressfilteredlabelap";
    private DynamicObject ann;
    private DynamicObject bob;
    private DynamicObject file;
    private FormView parent;

    /** Ann may QA-check org 7, Bob org 8; questionnaire 9 asks free text question 11. */
    @BeforeEach
    void seed() {
        ann = row("bos_user", "name", "Ann");
        bob = row("bos_user", "name", "Bob");
        row("perm_userperm", "user", ann.getPkValue(), "permitem", "4715a0df000000ac", "org", 7L);
        row("perm_userperm", "user", bob.getPkValue(), "permitem", "4715a0df000000ac", "org", 8L);
        // The ids are set explicitly so that the question keys in SAVED and ANSWER point at this
        // dimension and question.
        row("tsrbd_inspectdim", "id", 50L, "questionnaire", 9L, "questionentry", new DynamicObjectCollection(List.of(row("q", "id", 11L, "questiontype", "2"))));
        file = row("tspr_appfile", "name", "Li", "createorg", 7L, "position", row("tspr_position", "name", "Java Dev", "qaevlform", 9L),
                "recrustg", row("tsrbd_recrustg", "name", "Interview"), "appres", row("tstpm_rsm"));
        signIn(ann);
        parent = FormView.open(param(new FormShowParameter(), "tssrm_appfile_viewm"));
    }

    private static void signIn(DynamicObject user) { RequestContext.get().setCurrUserId(user.getLong("id")); }

    /**
     * The form is shown through the parent so that it becomes one of the parent's child views and
     * can be looked up by form id.
     */
    private FormView child(FormShowParameter p) {
        parent.showForm(p);
        return parent.child(p.getFormId());
    }

    /**
     * A null pkId opens a new bill, and an existing id opens that task.
     */
    private FormView bill(Object pkId) {
        BillShowParameter p = param(new BillShowParameter(), "tspr_qacheck", "appFileId", file.getPkValue().toString());
        p.setPkId(pkId);
        return child(p);
    }

    /**
     * Opens the popup for the seeded file, sets the mode from the radio group, and names Bob as
     * the handler.
     */
    private FormView pop(String mode) {
        FormView pop = child(param(new FormShowParameter(), "tspr_appfilecheckpop", "appFileId", file.getPkValue().toString()));
        pop.edit("radiogroupfield", mode);
        pop.edit("qauser", bob.getPkValue());
        return pop;
    }

    private static DynamicObject[] checks() { return CHECKS.query("id", new QFilter[0]); }

    /**
     * Returns, as text, the i-th message that the info page pushed to the custom control.
     */
    private static String sent(FormView info, int i) { return info.<CustomControl>getControl("customcontrolap").getData().get(i).toString(); }

    /**
     * Converts hours to milliseconds before the current time, so ago(1.5) is 5,400,000 ms earlier.
     */
    private static Date ago(double hours) { return new Date(System.currentTimeMillis() - (long) (hours * 3600_000)); }

    /**
     * Lists which of the three press and result labels are visible on one card row, in a fixed
     * order.
     */
    private static List<String> shown(CardEntry entry, int row) {
        return Stream.of(PRESS, PRESSED, "successlabelap").filter(key -> entry.isChildVisible(row, key)).collect(Collectors.toList());
    }

    private static List<Object> get(DynamicObject row, String... keys) { return Arrays.stream(keys).map(row::get).collect(Collectors.toList()); }

    @Test
    void popupStartsATask() {
        FormView pop = pop("2");
        // The handler picker offers both users.
        assertEquals(List.of(ann, bob).toString(), pop.f7("qauser").toString());
        signIn(bob);
        // Bob has no right on org 7, where the file sits, so he is refused and no task is created.
        pop.click("btnok");
        assertEquals(List.of("您没有该应聘档案的质检权限。"), pop.getNotifications());
        signIn(ann);
        pop.click("btnok");
        DynamicObject task = checks()[0];
        // The task is open ("A"), is handled by Bob and created by Ann, takes its form from the
        // position, and gets "QA" plus its own id as its number.
        assertEquals(List.of("A", "Bob", "Ann", 9L, "QA" + task.getPkValue()), get(task, "auditstatus", "handler.name", "creator.name", "evlform", "flowtasknum"));
        assertEquals(List.of(true, "已发起质检任务。"), List.of(pop.isClosed(), parent.getNotifications().get(0)));

        pop = pop("2");
        // Starting an own check while a task is open asks first, and Yes discards the older task
        // and closes the popup.
        pop.click("btnownqa");
        assertEquals(1, pop.getConfirms().size());
        pop.confirm(MessageBoxResult.Yes);
        assertEquals(List.of(true, false, true), List.of(checks()[0].getBoolean("isdiscard"), checks()[1].getBoolean("isdiscard"), pop.isClosed()));
    }

    @Test
    void ownCheckOpensAndSubmits() {
        // An earlier task that was already handled, which is expected to be discarded once the new
        // check is submitted.
        Object old = row("tspr_qacheck", "appfile", file, "auditstatus", "B").getPkValue();
        FormView pop = pop("1");
        pop.click("btnok");
        pop.confirm(MessageBoxResult.Yes);
        FormView bill = parent.child("tspr_qacheck");
        // The bill opens under its caption and the popup closes.
        assertEquals(List.of(true, "面试质检-Li"), List.of(pop.isClosed(), bill.getFormShowParameter().getCaption()));
        DynamicObject data = bill.getModel().getDataEntity();
        assertEquals(List.of(file.getPkValue(), "Interview", 9L), get(data, "appfile.id", "recrustg.name", "evlform"));
        // The bill fills four panels with child pages, in this order of target keys.
        assertEquals(List.of("flex_head", "tabapprsm", "flexlabel", "flexpanelap2"),
                bill.getShownForms().stream().map(p -> p.getOpenStyle().getTargetKey()).collect(Collectors.toList()));
        assertEquals("tabapprsm", bill.<Tab>getControl("tabap").getCurrentTab());
        FormView info = bill.child("tspr_qacheckinfo");
        // The info page opens as a new entry with its close button hidden.
        assertEquals(List.of(OperationStatus.ADDNEW, false), List.of(info.getFormShowParameter().getStatus(), info.getVisible().get("btnclose")));
        info.edit("qacheckres", "1");
        info.upload("attachmentpanel", Map.of("uid", "u1", "name", "a.pdf"));
        // The control's submit event carries ANSWER, and the bill's confirmation then stores the
        // check.
        info.customEvent("customcontrolap", "submit", ANSWER);
        bill.confirm(MessageBoxResult.Yes);
        DynamicObject stored = CHECKS.queryOne(data.getPkValue());
        assertEquals(List.of("B", "1", "Ann", true), List.of(stored.get("auditstatus"), stored.get("result"), stored.get("handler.name"),
                CHECKS.queryOne(old).getBoolean("isdiscard")));
        assertEquals("a.pdf", AttachmentServiceHelper.getAttachments("tspr_qacheck", data.getPkValue(), "attachmentpanel").get(0).get("name"));
        // The result is also copied onto the application file, and the file header shows the pass
        // picture when the bill is opened again.
        assertEquals("1", new HRBaseServiceHelper("tspr_appfile").queryOne(file.getPkValue()).get("qacheckresult"));
        assertEquals(true, bill(null).child("tspr_appfilehead").getVisible().get("qapasspic"));
    }

    @Test
    void infoFillsInAndSubmitsATask() {
        Object id = row("tspr_qacheck", "appfile", file, "auditstatus", "A", "flowtasknum", "QA1", "evlform", 9L, "description", "hm",
                "formdata", SAVED).getPkValue();
        signIn(bob);
        FormView bill = bill(id);
        FormView info = bill.child("tspr_qacheckinfo");
        // The first message replays the saved answer, with the key "subanswer" in SAVED sent as
        // "subAnswer".
        assertTrue(sent(info, 0).matches("\\{initData=.*\"subAnswer\":\"so so\".*"));
        assertEquals("hm", info.getModel().getValue("description"));
        info.click("btnok");
        // The OK button sends the control a submit request with a number instead of saving
        // anything itself.
        assertTrue(sent(info, 1).matches("\\{submit=-?\\d+}"));
        info.customEvent("customcontrolap", "cache", ANSWER);
        // A cache event writes the control's answer into the bill's formdata.
        assertTrue(bill.getModel().getValue("formdata").toString().contains("good"));
        info.customEvent("customcontrolap", "submit", ANSWER);
        // Submitting without a QA result shows the empty-result tip and leaves the task open.
        assertEquals(List.of(true, "A"), List.of(info.getVisible().get("resultemptytip"), CHECKS.queryOne(id).get("auditstatus")));
        info.edit("qacheckres", "2");
        info.edit("description", "fine");
        info.customEvent("customcontrolap", "submit", ANSWER);
        DynamicObject stored = CHECKS.queryOne(id);
        // With a result filled in, the task is stored as handled, with Bob as handler and the new
        // description.
        assertEquals(List.of("B", "2", "fine", "Bob"), get(stored, "auditstatus", "result", "description", "handler.name"));
        // Reopening a handled task sends initDataView with the stored answer.
        assertTrue(sent(bill(id).child("tspr_qacheckinfo"), 0).matches("\\{initDataView=.*good.*"));
    }

    @Test
    void detailListsAndPresses() {
        row("tspr_qacheck", "appfile", file, "auditstatus", "B", "result", "1", "createtime", ago(72), "handletime", ago(24));
        row("tspr_qacheck", "appfile", file, "auditstatus", "B", "createtime", ago(96.5), "handletime", ago(48));
        row("tspr_qacheck", "appfile", file, "auditstatus", "A", "createtime", ago(26.25));
        row("tspr_qacheck", "appfile", file, "auditstatus", "A", "handler", bob, "creator", ann, "createtime", ago(1.5));
        row("tspr_qacheck", "appfile", file, "isdiscard", true, "createtime", ago(0));
        // The discarded task is expected to be left out of the entries.
        FormView detail = child(param(new FormShowParameter(), "tspr_qacheckdetail", "appFileId", file.getPkValue()));
        assertEquals("Java Dev", detail.<Label>getControl("positionname").getText());
        // A handled task's time runs from creation to handling, and an open one's runs to now.
        // From newest to oldest: 1.5 h gives 1h30min, 26.25 h gives 1d2h15min, 72 − 24 = 48 h
        // gives 2d, and 96.5 − 48 = 48.5 h gives 2d0h30min.
        assertEquals("[1h30min, 1d2h15min, 2d, 2d0h30min]", detail.getModel().getDataEntity().getDynamicObjectCollection("entryentity").stream()
                .map(c -> c.get("qachecktime")).collect(Collectors.toList()).toString());
        CardEntry entry = detail.getControl("entryentity");
        // Row 0, the open task handled by Bob and created by Ann, can be pressed, and row 2,
        // handled with result "1", shows the success label.
        assertEquals(List.of(List.of(PRESS), List.of("successlabelap")), List.of(shown(entry, 0), shown(entry, 2)));
        signIn(bob);
        detail.click(PRESS);
        signIn(ann);
        detail.click(PRESS);
        // The stored message goes from Ann, the creator, to Bob, the handler, and is tagged with
        // Ann's name.
        DynamicObject message = new HRBaseServiceHelper("bos_message").queryOne("id", new QFilter[0]);
        assertEquals(List.of(bob.getPkValue(), ann.getPkValue(), "催办人：Ann"), get(message, "receiver", "sender", "tag"));
        // After Ann presses it, row 0 shows the pressed label.
        assertEquals(List.of(PRESSED), shown(entry, 0));
        detail.getModel().setEntryCurrentRowIndex("entryentity", 2);
        detail.click(PRESS);
        // Row 2 is already handled, so pressing it only adds a notice that it cannot be pressed.
        assertEquals("质检单已处理，不能催办。", detail.getNotifications().get(1));
    }
}
