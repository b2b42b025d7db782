package kd.tsc.tspr.business.domain.intv.service.oprecord;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The operation records of a candidate file (tspr_appfileoprecord): what was done on it, by whom and when.
 */
public class IntvOpRecordService {
    private static final IntvOpRecordService INSTANCE = new IntvOpRecordService();
    private static final HRBaseServiceHelper OP_RECORD_HELPER = new HRBaseServiceHelper("tspr_appfileoprecord");

    public static IntvOpRecordService getInstance() {
        return INSTANCE;
    }

    // one record of the file: the business row it concerns, what was done and on what, by the signed-in user now
    public void addRecord(Long appFileId, Long bizId, String operation, String title) {
        DynamicObject record = OP_RECORD_HELPER.generateEmptyDynamicObject();
        record.set("appfile", appFileId);
        record.set("bizid", bizId);
        record.set("operation", operation);
        record.set("title", title);
        record.set("operator", RequestContext.get().getCurrUserId());
        record.set("operatetime", new Date());
        OP_RECORD_HELPER.saveOne(record);
    }
}
