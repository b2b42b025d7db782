package kd.tsc.tspr.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The interviewer's evaluations of interviews (tspr_intvevl).
 */
public class IntvEvlHelper {
    private static final IntvEvlHelper INSTANCE = new IntvEvlHelper();
    private static final HRBaseServiceHelper INTV_EVL_HELPER = new HRBaseServiceHelper("tspr_intvevl");

    public static IntvEvlHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject findById(long id) {
        return INTV_EVL_HELPER.queryOne(id);
    }

    // null while the evaluation may still be filled in; once submitted (auditstatus B) it was evaluated
    public String checkIntvEvlStatus(DynamicObject intvEvl) {
        if (intvEvl != null && "B".equals(intvEvl.getString("auditstatus"))) {
            return ResManager.loadKDString("面试信息“已被评价”。", "IntvEvlHelper_0", "tsc-tspr-business");
        }
        return null;
    }
}
