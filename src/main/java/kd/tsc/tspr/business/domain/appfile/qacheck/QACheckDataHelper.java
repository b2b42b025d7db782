/*
 * Reads QA check records of candidate files: the non-discarded checks of one file, newest first,
 * or one check by id.
 */
package kd.tsc.tspr.business.domain.appfile.qacheck;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * QA checks of candidate files (tspr_qacheck).
 */
public class QACheckDataHelper {
    private static final HRBaseServiceHelper QA_CHECK_HELPER = new HRBaseServiceHelper("tspr_qacheck");

    /**
     * 档案未废弃的质检单，最新的在前
     */
    public static DynamicObject[] getQACheckByAppFileId(Long appFileId) {
        // Discarded checks are left out, and rows sort by createtime descending, so the first row
        // is the latest check.
        QFilter filter = new QFilter("appfile", "=", appFileId).and(new QFilter("isdiscard", "=", Boolean.FALSE));
        return QA_CHECK_HELPER.query("id,appfile,recrustg,evlform,handler,creator,createtime,handletime,auditstatus,result,description,isdiscard",
                new QFilter[]{filter}, "createtime desc");
    }

    public static DynamicObject getQACheckById(Long id) {
        return QA_CHECK_HELPER.queryOne(id);
    }
}
