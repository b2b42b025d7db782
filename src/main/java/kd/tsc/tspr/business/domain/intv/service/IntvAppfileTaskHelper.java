/*
 * Reads and saves interview task rows of tspr_appfiletask through one shared helper.
 * IntvOpRecordService queries tasks by id here, sets their evaluation status and saves them back.
 */
package kd.tsc.tspr.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The interview tasks of candidate files (tspr_appfiletask): application, argintv, intvevlstatus.
 */
public class IntvAppfileTaskHelper {
    private static final IntvAppfileTaskHelper INSTANCE = new IntvAppfileTaskHelper();
    private static final HRBaseServiceHelper APPFILE_TASK_HELPER = new HRBaseServiceHelper("tspr_appfiletask");

    public static IntvAppfileTaskHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getAppfileTasks(String fields, QFilter filter) {
        // The single filter is wrapped in an array, and the fields string chooses which fields the
        // rows carry.
        return APPFILE_TASK_HELPER.query(fields, new QFilter[]{filter});
    }

    public void saveAppfileTasks(DynamicObject[] tasks) {
        APPFILE_TASK_HELPER.save(tasks);
    }
}
