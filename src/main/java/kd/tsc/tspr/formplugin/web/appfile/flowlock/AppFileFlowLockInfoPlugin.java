/*
 * Fills a read-only panel describing an applicant file's flow lock. The caller passes serialized
 * tspr_appfileflowlock records in the "data" parameter, and the first record supplies the file,
 * the locker and the times. The file's position and the locker's user info are looked up and
 * written into four display fields.
 */
package kd.tsc.tspr.formplugin.web.appfile.flowlock;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;

public class AppFileFlowLockInfoPlugin extends HRDynamicFormBasePlugin {
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // Forcing VIEW status keeps the filled display fields from being edited.
        evt.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String data = (String) formShowParameter.getCustomParam("data");
        if (HRStringUtils.isNotEmpty(data)) {
            DynamicObject[] flowLocks = Arrays.stream(DynamicObjectSerializeUtil.deserialize(data, EntityMetadataCache.getDataEntityType("tspr_appfileflowlock"))).map(dyn -> (DynamicObject) dyn).toArray(DynamicObject[]::new);
            if (flowLocks.length > 0) {
                // Only the first lock is shown and any further records are ignored; an empty or
                // missing array leaves every field blank.
                String appFileId = flowLocks[0].getString("appfile.id");
                Date lockTime = flowLocks[0].getDate("locktime");
                Date autoUnLockTime = flowLocks[0].getDate("autounlocktime");
                String lockerId = flowLocks[0].getString("locker.id");
                // Both ids are read as strings and parsed as longs, so the lock must carry an
                // appfile and a locker.
                DynamicObject appFile = AppFileHelper.queryOne(Long.parseLong(appFileId));
                Map<String, Object> userInfo = UserServiceHelper.getUserInfoByID(Long.parseLong(lockerId));
                String posNumber = appFile.getString("position.number");
                String posName = appFile.getString("position.name");
                // Displayed as name/number, e.g. "Engineer/P001".
                this.getModel().setValue("posname", String.format("%s/%s", posName, posNumber));
                this.getModel().setValue("locker", String.format(Locale.ROOT, "%s/%s", userInfo.get("name"), userInfo.get("number")));
                this.getModel().setValue("locktime", HRDateTimeUtils.format(lockTime, "yyyy-MM-dd HH:mm"));
                // Remaining time runs from now to the automatic unlock time.
                this.getModel().setValue("remaintime", AppFileHelper.calDuration(new Date(), autoUnLockTime));
            }
        }
    }
}
