/*
 * Drives the toolbar operations of the application-file list using the helpers from
 * AppFileListTest. A click the chosen stage refuses, or a click with no selected rows, only
 * produces notifications, while an allowed click opens a modal child page carrying the selected
 * file ids and a close callback. The tests also cover an operation that passes for only some rows,
 * a confirmation that reruns the operation, and the list reloading either when a child page
 * returns data or when the list is refreshed.
 */
package kd.tsc.tspr.formplugin.web.appfile.list;

import static kd.tsc.tspr.formplugin.web.appfile.list.AppFileListTest.appFile;
import static kd.tsc.tspr.formplugin.web.appfile.list.AppFileListTest.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tspr.FormTestBase;

class AppFileOpListTest extends FormTestBase {
    /**
     * The position and resume are fresh rows, and any pairs in more, such as position or recrustg,
     * are appended after the defaults.
     */
    private DynamicObject file(Object... more) { return appFile(row("tspr_position"), row("tstpm_stdrsm"), more); }

    @Test
    void itemsTheStageRefusesOrWithoutSelectionAreStoppedAndAnAllowedOneOpensItsPage() {
        DynamicObject proc = row("tspr_recruproc");
        DynamicObject stage = row("tspr_recrustg");
        DynamicObject position = row("tspr_position", "recruproc", proc);
        // Only addtag is switched off for this stage, so transferpos stays allowed.
        row("tspr_stgoperation", "recruproc", proc, "recrustg", stage, "operation", "addtag", "visible", false);
        DynamicObject first = file("position", position, "recrustg", stage);
        DynamicObject second = file("position", position, "recrustg", stage);
        ListView list = open();
        AppFileListTest.pickStage(list, position, stage);

        // The stage refusal is checked with a row selected, so the message cannot come from a
        // missing selection.
        list.selectRows(0);
        list.itemClick("tbmain", "baraddtag");
        list.clearSelection();
        list.itemClick("tbmain", "bartransferpos");
        // The notifications are, in order, the stage-refusal message and then the ask to pick a
        // candidate.
        assertEquals(List.of("当前阶段不支持该操作。", "请选择候选人。"), list.getNotifications());
        assertEquals(List.of(), list.getShownForms());

        list.selectRows(0, 1);
        list.itemClick("tbmain", "bartransferpos");
        FormShowParameter page = list.child("tspr_appfiletransferpos").getFormShowParameter();
        // The ids arrive in row order, which here is the order the files were created.
        assertEquals(List.of(first.getPkValue(), second.getPkValue()), page.getCustomParam("appFileIds"));
        assertEquals(ShowType.Modal, page.getOpenStyle().getShowType());
        assertNotNull(page.getCloseCallBack());
    }

    @Test
    void partlySuccessfulPageOpHidesItsMessageAndTheListRefreshesWhenThePageReturnsData() {
        DynamicObject first = file();
        // This second file is eliminated, which makes it fail the changestageright validation.
        file("eliminated", true);
        ListView list = open();
        list.selectRows(1);
        // With only the failing row selected, the single failure message is shown and the
        // change-stage page is never opened.
        list.invokeOperation("changestageright");
        assertEquals(List.of("1条数据未通过校验。"), list.getNotifications());
        assertNull(list.child("tspr_appfilechangestage"));

        list.selectRows(0);  // rows 1 and 0 ticked, only row 0 passes
        list.itemClick("tbmain", "bareliminate");
        // The count is still one, so the row that failed this time adds no message of its own.
        assertEquals(1, list.getNotifications().size());
        FormView page = list.child("tspr_appfileeliminate");
        assertEquals(List.of(first.getPkValue()), page.getFormShowParameter().getCustomParam("appFileIds"));
        // This file is added before the page closes, which shows whether closing reloads the list.
        file();
        page.close();
        // Closing without returned data leaves the list at two rows.
        assertEquals(2, list.getRows().size());
        list.itemClick("tbmain", "bareliminate");
        page = list.child("tspr_appfileeliminate");
        // Returning data before closing makes the list reload, so the new file appears and the
        // list reaches three rows.
        page.returnDataToParent("done");
        page.close();
        assertEquals(3, list.getRows().size());
    }

    @Test
    void confirmYesRunsTheOperationAgain() {
        file();
        ListView list = open();
        list.selectRows(0);
        list.itemClick("tbmain", "barremovetag");
        // removetag first asks for confirmation.
        assertEquals(List.of("确定对所选候选人执行该操作吗？"), list.getConfirms());
        file();
        // Answering Yes reruns the operation without asking again, and the list reloads to show
        // the file added after the question.
        list.confirm(MessageBoxResult.Yes);
        assertEquals(1, list.getConfirms().size());
        assertEquals(2, list.getRows().size());
    }

    @Test
    void childPagesRefreshAfterEveryReload() {
        file();
        ListView list = open();
        list.selectRows(0);
        list.itemClick("tbmain", "bartransferpos");
        FormView page = list.child("tspr_appfiletransferpos");
        page.edit("reason", "moved");
        // A list reload also resets the open child page, so the unsaved reason is gone.
        list.refresh();
        assertNull(page.getModel().getValue("reason"));
    }
}
