/*
 * Keeps candidate-file locks as tspr_appfileflowlock records. A conversion copies locker, lock
 * time and auto-unlock time from tspr_appfile rows into lock records; a list page then asks which
 * of its rows are still locked, and one file's locks are passed, serialized, to a modal info form.
 */
package kd.tsc.tspr.business.domain.appfile;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppFileFlowLockHelper {
    private static final String ENTITY_FLOW_LOCK = "tspr_appfileflowlock";
    private static final String FORM_FLOW_LOCK_INFO = "tspr_appfileflowlockinfo";
    private static final String LOCK_FIELDS = "id,appfile,locker,locktime,autounlocktime";

    // 将候选人档案上的旧锁定详情转换为流程锁定记录
    public static void oldDataBase2NewDataBase() {
        HRBaseServiceHelper flowLockHelper = new HRBaseServiceHelper(ENTITY_FLOW_LOCK);
        // Files that already have a lock record are collected first, so running the conversion
        // again does not add a second record for them.
        Set<Long> convertedIds = Arrays.stream(flowLockHelper.query("appfile", new QFilter[0]))
                .map(lock -> lock.getLong("appfile.id")).collect(Collectors.toSet());
        // Only files with a locker set take part in the conversion.
        DynamicObject[] oldLocks = new HRBaseServiceHelper("tspr_appfile").query("id,locker,locktime,autounlocktime",
                new QFilter[]{new QFilter("locker", "is not null", null)});
        DynamicObject[] newLocks = Arrays.stream(oldLocks).filter(appFile -> !convertedIds.contains(appFile.getLong("id")))
                .map(appFile -> {
                    // The new record references the file row and copies its three lock values
                    // unchanged.
                    DynamicObject lock = flowLockHelper.generateEmptyDynamicObject();
                    lock.set("appfile", appFile);
                    lock.set("locker", appFile.get("locker"));
                    lock.set("locktime", appFile.get("locktime"));
                    lock.set("autounlocktime", appFile.get("autounlocktime"));
                    return lock;
                }).toArray(DynamicObject[]::new);
        flowLockHelper.save(newLocks);
    }

    // 当前页中仍处于锁定状态的候选人档案: id -> "1"
    public static Map<Long, String> getFlowLockData(DynamicObjectCollection pageData) {
        List<Long> appFileIds = pageData.stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        // A lock counts only while its auto-unlock time is later than the moment of the call.
        QFilter filter = new QFilter("appfile", "in", appFileIds).and(new QFilter("autounlocktime", ">", new Date()));
        // Only locked files get an entry, so an unlocked file has no key rather than another
        // value.
        Map<Long, String> flowLockData = new HashMap<>(appFileIds.size());
        for (DynamicObject lock : new HRBaseServiceHelper(ENTITY_FLOW_LOCK).query("appfile", new QFilter[]{filter})) {
            flowLockData.put(lock.getLong("appfile.id"), "1");
        }
        return flowLockData;
    }

    // 弹出锁定详情页面
    public static void showFlowLockInfoPage(Long appFileId, IFormView view) {
        // Every lock record of the file is loaded, whether or not its auto-unlock time has passed.
        DynamicObject[] locks = new HRBaseServiceHelper(ENTITY_FLOW_LOCK).query(LOCK_FIELDS,
                new QFilter[]{new QFilter("appfile", "=", appFileId)});
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_FLOW_LOCK_INFO);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Serialized with the lock entity's metadata so the info form can rebuild the records from
        // its "data" parameter.
        parameter.setCustomParam("data", DynamicObjectSerializeUtil.serialize(locks, EntityMetadataCache.getDataEntityType(ENTITY_FLOW_LOCK)));
        view.showForm(parameter);
    }
}
