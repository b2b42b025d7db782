/*
 * Shared fixtures for the exam tests. Field values are passed as alternating name and value
 * arguments, and lists are always shown inside the parent file form with the file's key as
 * appFileId.
 */
package kd.tsc.tspr.formplugin.web.exam;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tsc.tspr.FormTestBase;

/** A candidate file form as the parent of the exam lists, and exam rows of a file. */
abstract class ExamTestBase extends FormTestBase {
    /**
     * JUnit creates a test instance for each method, so each test gets its own parent form.
     */
    final FormView parent = FormView.open(param(new FormShowParameter(), "tspr_appfile"));

    static DynamicObject file() { return row("tspr_appfile", "name", "Tom"); }

    /**
     * Day n becomes day 10 plus n of one fixed month, so a larger n is later; n above 21 gives an
     * invalid day that Date.valueOf rejects.
     */
    static Date day(int day) { return Date.valueOf("2024-05-" + (10 + day)); }

    /**
     * createDay sets createtime, which the list tests use to break ties between exams on the same
     * day.
     */
    static long exam(String entity, DynamicObject file, String type, int examDay, int createDay, Object... more) {
        List<Object> values = new ArrayList<>(List.of("appfile", file, "examtype", type, "examtime", day(examDay), "createtime", day(createDay)));
        values.addAll(List.of(more));
        return (Long) row(entity, values.toArray()).getPkValue();
    }

    ListView list(String formId, DynamicObject file) {
        parent.showForm(param(new ListShowParameter(), formId, "appFileId", file.getPkValue()));
        return (ListView) parent.child(formId);
    }

    static BillShowParameter bill(String formId, Long pk, Object... customParams) {
        BillShowParameter bill = param(new BillShowParameter(), formId, customParams);
        bill.setPkId(pk);
        // No key means a new exam; a key means the stored exam is edited.
        bill.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        return bill;
    }
}
