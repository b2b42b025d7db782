/*
 * Tests the lock info page that AppFileFlowLockHelper.showFlowLockInfoPage opens as a modal,
 * read-only child of an advert parent for a file id. It checks how position, locker, lock time and
 * remaining time are formatted, and that all four fields stay blank when the file has no lock or
 * the page gets no file at all.
 */
package kd.tsc.tspr.formplugin.web.appfile.flowlock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.tsc.tspr.FormTestBase;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;

class AppFileFlowLockInfoPluginTest extends FormTestBase {
    private final FormView parent = FormView.open(param(new FormShowParameter(), "tspr_advert"));

    private FormView showLock(DynamicObject appFile) {
        AppFileFlowLockHelper.showFlowLockInfoPage((Long) appFile.getPkValue(), parent);
        return parent.child("tspr_appfileflowlockinfo");
    }

    @Test
    void showsTheFileLockReadOnly() {
        DynamicObject user = row("bos_user", "name", "Ann", "number", "U1");
        DynamicObject appFile = row("tspr_appfile", "position", row("tspr_position", "name", "Engineer", "number", "P001"));
        // The unlock time is 26 h 15 min 30 s ahead. 26 h is 1 d 2 h, seconds are not shown, and
        // the extra 30 s keep the minutes at 15 while the test runs, giving "1d2h15min".
        Date unlock = new Date(System.currentTimeMillis() + (26 * 60 + 15) * 60_000L + 30_000L);
        row("tspr_appfileflowlock", "appfile", appFile, "locker", user, "locktime", new Date(0L), "autounlocktime", unlock);

        FormView info = showLock(appFile);
        assertEquals(ShowType.Modal, info.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals(OperationStatus.VIEW, info.getStatus());
        // Position name and number are joined with a slash, as are the locker's name and number
        // below.
        assertEquals("Engineer/P001", info.getModel().getValue("posname"));
        assertEquals("Ann/U1", info.getModel().getValue("locker"));
        // Lock time is shown to the minute as yyyy-MM-dd HH:mm in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(0L)), info.getModel().getValue("locktime"));
        assertEquals("1d2h15min", info.getModel().getValue("remaintime"));
    }

    @Test
    void passedUnlockShowsZeroAndNoLockOrNoDataLeavesBlank() {
        DynamicObject appFile = row("tspr_appfile", "name", "Tom");
        row("tspr_appfileflowlock", "appfile", appFile, "locker", row("bos_user"), "locktime", new Date(0L), "autounlocktime", new Date(0L));
        // An auto-unlock time already passed shows "0min" rather than a negative span.
        assertEquals("0min", showLock(appFile).getModel().getValue("remaintime"));

        // A file without a lock row opens the page with all four fields null.
        FormView noLock = showLock(row("tspr_appfile", "name", "Jim"));
        // Opened with no file id at all, the page also stays blank.
        parent.showForm(param(new FormShowParameter(), "tspr_appfileflowlockinfo"));
        FormView noData = parent.child("tspr_appfileflowlockinfo");
        for (FormView info : new FormView[]{noLock, noData}) {
            for (String field : new String[]{"posname", "locker", "locktime", "remaintime"}) {
                assertNull(info.getModel().getValue(field));
            }
        }
    }
}
