/*
 * Tests the interview evaluation form, which renders a questionnaire in a custom control and acts
 * by sourceType. preview shows given content, select shows the bare questionnaire, view shows
 * stored answers read-only, and edit allows saving and submitting. The control pushes data to the
 * page and sends save and submit events back with answers as JSON. A confirmed submit stores the
 * answers and audit status, updates the task, writes an operation record and returns the result to
 * the parent. The fixtures come from open.
 */
package kd.tsc.tspr.formplugin.web.intv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.FormTestBase;

class IntvEvlBaseEditTest extends FormTestBase {
    private String qunr;
    private DynamicObject file;
    private DynamicObject task;

    /**
     * Builds an entry collection from pairs of an id and an array of alternating field names and
     * values, so rows must have even length. A value may itself be an entries collection, as
     * optionsubentry is in questionnaire. For example, entries(21L, new Object[]{"seq", 1}) gives
     * one entry with id 21 and seq 1.
     */
    static DynamicObjectCollection entries(Object... rows) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        for (int i = 0; i < rows.length; i += 2) {
            DynamicObject entry = new HRBaseServiceHelper("entry").generateEmptyDynamicObject();
            Object[] kv = (Object[]) rows[i + 1];
            entry.set("id", rows[i]);
            for (int k = 0; k < kv.length; k += 2) {
                entry.set((String) kv[k], kv[k + 1]);
            }
            entries.add(entry);
        }
        return entries;
    }

    /** A questionnaire: D1 (index 1) with a free text question 11 and a choice question 12 (options 121 Good, 122 Bad), D2 (index 2). */
    static String questionnaire() {
        Object id = row("tsrbd_intvevlqunr", "name", "Tech", "description", "Skills").getPkValue();
        // Dimensions, questions and options are stored out of index and seq order, so the JSON
        // order checked later proves that the form sorts them.
        row("tsrbd_inspectdim", "id", 60L, "questionnaire", id, "index", 2, "name", "D2", "questionentry",
                entries(21L, new Object[]{"seq", 1, "questioncontent", "Q21", "questiontype", "2"}));
        row("tsrbd_inspectdim", "id", 50L, "questionnaire", id, "index", 1, "name", "D1", "questionentry", entries(
                12L, new Object[]{"seq", 2, "questioncontent", "Q12", "questiontype", "1", "optionsubentry",
                        entries(122L, new Object[]{"seq", 2, "optionname", "Bad"}, 121L, new Object[]{"seq", 1, "optionname", "Good"})},
                11L, new Object[]{"seq", 1, "questioncontent", "Q11", "questiontype", "2"}));
        return id.toString();
    }

    /**
     * Each call overwrites qunr, file and task, so they refer to the latest fixture. evlFields go
     * into the first save, and argintv and appfiletask are set and saved after it. The stored
     * answers pick option 121 with comment "solid" for question 12 and "Java" for question 11.
     */
    private FormView open(String sourceType, Object... evlFields) {
        qunr = questionnaire();
        file = row("tspr_appfile", "name", "Li");
        DynamicObject arg = row("tspr_argintv", "interviewtitle", "First round", "interviewstatus", "2");
        task = row("tspr_appfiletask", "application", file, "argintv", arg);
        DynamicObject evl = row("tspr_intvevl", evlFields);
        evl.set("argintv", arg);
        evl.set("appfiletask", task);
        new HRBaseServiceHelper("tspr_intvevl").saveOne(evl);
        row("tspr_intvevlans", "intvevl", evl.getPkValue(), "intvevlqunr", Long.valueOf(qunr), "inspectdim", 50L, "inspectqu", 12L, "comment", "solid", "suboption", 121L);
        row("tspr_intvevlans", "intvevl", evl.getPkValue(), "intvevlqunr", Long.valueOf(qunr), "inspectdim", 50L, "inspectqu", 11L, "subanswer", "Java");
        return show(sourceType, evl.getPkValue());
    }

    private FormView show(String sourceType, Object evlId) {
        // evlId travels as a string and evlFormId names the questionnaire; the parent is an
        // interview arrangement form.
        BillShowParameter p = param(new BillShowParameter(), "tspr_intvevl", "sourceType", sourceType, "evlId", evlId.toString(), "evlFormId", qunr);
        p.setPkId(evlId);
        FormView parent = FormView.open(param(new FormShowParameter(), "tspr_intvarrange"));
        parent.showForm(p);
        return parent.child("tspr_intvevl");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sent(FormView view) {
        return (Map<String, Object>) view.<CustomControl>getControl("customcontrolap").getData().get(0);
    }

    private static DynamicObject stored(String entity, Object id) { return new HRBaseServiceHelper(entity).queryOne(id); }

    @Test
    void previewShowsTheGivenContentAndClosesAtOnce() {
        FormView view = FormView.open(param(new FormShowParameter(), "tspr_intvevl", "sourceType", "preview",
                "previewData", Map.of("name", "Tech", "desc", "Skills", "content", "[{\"title\":\"D1\"}]")));
        assertEquals("Tech", view.getModel().getValue("evltitle"));
        assertEquals("Skills", view.getModel().getValue("evldesc"));
        assertEquals(Map.of("initData", "[{\"title\":\"D1\"}]"), sent(view));
        assertEquals(true, view.getVisible().get("operatepanel"));
        assertEquals(true, view.getVisible().get("btnclose"));
        // Even after an edit, preview closes without asking.
        view.edit("intvevlrslt", "A");
        view.close();
        assertTrue(view.isClosed());
    }

    @Test
    void selectAndViewSendTheOrderedQuestionnaireAndViewItsAnswers() {
        FormView select = open("select");
        assertEquals("Tech", select.getModel().getValue("evltitle"));
        assertEquals("Skills", select.getModel().getValue("evldesc"));
        // select sends the questionnaire as initData without any stored answer.
        String json = (String) sent(select).get("initData");
        assertTrue(json.matches(".*D1.*Q11.*Q12.*Good.*Bad.*D2.*"), json);
        assertFalse(json.contains("Java"));
        select.close();
        assertTrue(select.isClosed());

        FormView view = open("view", "auditstatus", "B");
        json = (String) sent(view).get("initDataView");
        // view sends initDataView, with each answer joined to its question and every option of
        // question 12 flagged as checked or not.
        assertTrue(json.matches(".*\"qId\":\"11\".*\"subAnswer\":\"Java\".*\"qId\":\"12\".*\"sId\":\"121\",\"name\":\"Good\",\"index\":1,\"checked\":true.*\"checked\":false.*\"subComment\":\"solid\".*"), json);
        assertEquals(false, view.getVisible().get("btnsubmit"));
        // A submitted evaluation opened for viewing hides submit and disables the panel.
        assertEquals(false, view.getEnabled().get("flexpanelap7"));
        assertTrue(view.getNotifications().isEmpty());
    }

    @Test
    void submitAfterConfirmPassesTheResultOnAndRecordsIt() {
        FormView view = open("edit");
        assertEquals(true, view.getVisible().get("btnsubmit"));
        assertTrue(((String) sent(view).get("initData")).contains("\"subAnswer\":\"Java\""));
        view.click("btnsave");
        // The buttons do not save anything themselves. They push "save" and "submit" commands to
        // the control, which answers with the events below.
        view.click("btnsubmit");
        List<Object> data = view.<CustomControl>getControl("customcontrolap").getData();
        assertTrue(((Map<?, ?>) data.get(1)).containsKey("save") && ((Map<?, ?>) data.get(2)).containsKey("submit"));
        view.edit("intvevlrslt", "A");
        // Saving a payload that answers only question 11 replaces the stored answers, so the
        // earlier choice of option 121 is gone when the form is shown again.
        view.customEvent("customcontrolap", "save", "{\"evlData\":[{\"id\":\"50\",\"content\":[{\"qId\":\"11\",\"subAnswer\":\"Go\"}]}]}");
        Object evlId = view.getModel().getDataEntity().getPkValue();
        String half = (String) sent(show("edit", evlId)).get("initData");
        assertTrue(half.contains("\"subAnswer\":\"Go\"") && !half.contains("\"checked\":true"), half);
        // isTestPass is true and both dimensions are answered; the submit only asks for
        // confirmation and writes nothing until Yes.
        view.customEvent("customcontrolap", "submit", "{\"isTestPass\":true,\"evlData\":[{\"id\":\"50\",\"content\":[{\"qId\":\"11\",\"subAnswer\":\"Kotlin\"},"
                + "{\"qId\":\"12\",\"subComment\":\"weak\",\"items\":[{\"sId\":\"121\"},{\"sId\":\"122\",\"checked\":true}]}]},{\"id\":\"60\",\"content\":[{\"qId\":\"21\",\"subAnswer\":\"Team\"}]}]}");
        assertEquals(List.of("提交后不可修改，请确认提交"), view.getConfirms());
        assertNull(stored("tspr_intvevl", view.getModel().getDataEntity().getPkValue()).get("auditstatus"));
        view.confirm(MessageBoxResult.Yes);
        assertEquals("B", stored("tspr_intvevl", evlId).get("auditstatus"));
        // Three answers remain, one each for questions 11, 12 and 21, so submitting replaced the
        // saved rows rather than adding to them.
        assertEquals(3, new HRBaseServiceHelper("tspr_intvevlans").query("id", new QFilter[0]).length);
        String json = (String) sent(show("view", evlId)).get("initDataView");
        assertTrue(json.matches(".*\"subAnswer\":\"Kotlin\".*\"sId\":\"121\".*\"checked\":false.*\"sId\":\"122\".*\"checked\":true.*\"subComment\":\"weak\".*\"subAnswer\":\"Team\".*"), json);
        Map<?, ?> returned = (Map<?, ?>) view.getReturnedData();
        assertTrue(returned.get("interviewevaluationtime") instanceof Date);
        // change is true, intvevlrslt echoes the chosen result and intvsts echoes the
        // arrangement's interviewstatus "2".
        assertEquals(List.of(true, "A", "2"), List.of(returned.get("change"), returned.get("intvevlrslt"), returned.get("intvsts")));
        // The task's intvevlstatus takes the result "A".
        assertEquals("A", stored("tspr_appfiletask", task.getPkValue()).get("intvevlstatus"));
        DynamicObject record = new HRBaseServiceHelper("tspr_appfileoprecord").queryOne("id", new QFilter[0]);
        // The record title joins the interview title with "：通过", the label this result "A" gets.
        assertEquals(List.of(file.getPkValue(), "面试评价", "First round：通过"), List.of(record.get("appfile"), record.get("operation"), record.get("title")));
        assertEquals(List.of("操作成功"), view.getNotifications());
    }

    @Test
    void submitWithoutResultOrWithUnfilledDimensionsOnlyTips() {
        FormView view = open("edit");
        // With isTestPass false the submit stops at a tip. The tip names each unfilled dimension,
        // joined by "、", and adds "面试结果" while no result is chosen; the result tip is also shown.
        view.customEvent("customcontrolap", "submit", "{\"isTestPass\":false,\"notFillDimens\":[\"D1\"]}");
        assertEquals(List.of("请按要求填写评价维度D1、面试结果"), view.getNotifications());
        assertEquals(true, view.getVisible().get("intvrsetip"));
        view.edit("intvevlrslt", "B");
        view.customEvent("customcontrolap", "submit", "{\"isTestPass\":false,\"notFillDimens\":[\"D2\"]}");
        // Once a result is set, the tip names only the dimensions.
        assertEquals("请按要求填写评价维度D2", view.getNotifications().get(1));
        assertTrue(view.getConfirms().isEmpty());
        assertNull(stored("tspr_intvevl", view.getModel().getDataEntity().getPkValue()).get("auditstatus"));
    }

    @Test
    void anEvaluationAlreadySubmittedIsNotSavedAgain() {
        // auditstatus "B" marks the evaluation as already submitted.
        FormView view = open("edit", "auditstatus", "B", "interviewcontent", "old");
        view.edit("interviewcontent", "new");
        // The save event is refused with a notification. It hides both buttons and leaves the
        // stored content as "old".
        view.customEvent("customcontrolap", "save", "{}");
        assertEquals(List.of("面试信息“已被评价”。"), view.getNotifications());
        assertEquals(false, view.getVisible().get("btnsubmit"));
        assertEquals(false, view.getVisible().get("btnsave"));
        assertEquals("old", stored("tspr_intvevl", view.getModel().getDataEntity().getPkValue()).get("interviewcontent"));
    }

    @Test
    void closingWithChangesAsksFirst() {
        FormView view = open("edit");
        view.edit("interviewcontent", "new");
        view.close();
        // A changed field blocks closing behind a confirmation, and Yes then closes the form.
        assertFalse(view.isClosed());
        assertEquals(List.of("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。"), view.getConfirms());
        view.confirm(MessageBoxResult.Yes);
        assertTrue(view.isClosed());
    }
}
