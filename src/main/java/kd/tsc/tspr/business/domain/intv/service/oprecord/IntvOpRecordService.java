package kd.tsc.tspr.business.domain.intv.service.oprecord;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.intv.service.IntvAppfileTaskHelper;

/**
 * The operation records of a candidate file (tspr_appfileoprecord): what was done on it, by whom and when;
 * and what a submitted interview evaluation passes on to its interview task.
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

    // each submitted evaluation's result (A pass, B fail, C pending) becomes the result of its interview task
    public void intvOp(List<DynamicObject> intvEvls) {
        for (DynamicObject intvEvl : intvEvls) {
            DynamicObject[] tasks = IntvAppfileTaskHelper.getInstance().getAppfileTasks("id,intvevlstatus", new QFilter("id", "=", intvEvl.getLong("appfiletask")));
            for (DynamicObject task : tasks) {
                task.set("intvevlstatus", intvEvl.getString("intvevlrslt"));
            }
            IntvAppfileTaskHelper.getInstance().saveAppfileTasks(tasks);
        }
    }

    // 交互记录: the interview of that title was evaluated with that result
    public void autoPathOR(DynamicObject application, String status, String title) {
        String operation = ResManager.loadKDString("面试评价", "IntvOpRecordService_0", "tsc-tspr-business");
        addRecord(application.getLong("id"), null, operation, title + "：" + status);
    }
}
