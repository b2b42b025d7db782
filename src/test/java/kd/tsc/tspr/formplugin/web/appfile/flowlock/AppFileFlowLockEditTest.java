/*
 * Tests the conversion button of the tspr_appfileflowlock form, which turns locks held in a file's
 * locker, locktime and autounlocktime fields into flow lock rows.
 */
package kd.tsc.tspr.formplugin.web.appfile.flowlock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.FormTestBase;

class AppFileFlowLockEditTest extends FormTestBase {
    @Test
    void convertsEachOldLockOnceAndSaysSo() {
        DynamicObject user = row("bos_user", "name", "Ann", "number", "U1");
        Date until = new Date(System.currentTimeMillis() + 3_600_000L);
        DynamicObject old = row("tspr_appfile", "locker", user, "locktime", new Date(0L), "autounlocktime", until);
        DynamicObject converted = row("tspr_appfile", "locker", user);
        // This file already has a flow lock row, so conversion must not add another for it.
        row("tspr_appfileflowlock", "appfile", converted, "locker", user);
        // A file with no locker gets no lock.
        row("tspr_appfile", "name", "never locked");

        FormView view = FormView.open(param(new FormShowParameter(), "tspr_appfileflowlock"));
        // The second click must add nothing, yet it reports the same notice.
        view.itemClick("toolbarap", "baritemap");
        view.itemClick("toolbarap", "baritemap");

        assertEquals(List.of("convert yes", "convert yes"), view.getNotifications());
        HRBaseServiceHelper locks = new HRBaseServiceHelper("tspr_appfileflowlock");
        // One pre-existing row plus one converted from the old file make two; the unlocked file
        // and the second click add none.
        assertEquals(2, locks.query("id", new QFilter[0]).length);
        DynamicObject lock = locks.queryOne("id", new QFilter[]{new QFilter("appfile", "=", old.getPkValue())});
        assertEquals("Ann", lock.getString("locker.name"));
        // Lock time and auto-unlock time are copied from the file unchanged.
        assertEquals(new Date(0L), lock.getDate("locktime"));
        assertEquals(until, lock.getDate("autounlocktime"));
    }
}
