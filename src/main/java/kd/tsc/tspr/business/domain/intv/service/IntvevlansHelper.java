package kd.tsc.tspr.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The stored answers of evaluations (tspr_intvevlans): one row per question of an evaluation on a questionnaire.
 */
public class IntvevlansHelper {
    private static final HRBaseServiceHelper INTV_EVL_ANS_HELPER = new HRBaseServiceHelper("tspr_intvevlans");

    public static DynamicObject[] findIntevVlans(String evlId, String evlFormId) {
        QFilter filter = new QFilter("intvevl", "=", Long.valueOf(evlId));
        filter.and(new QFilter("intvevlqunr", "=", Long.valueOf(evlFormId)));
        return INTV_EVL_ANS_HELPER.query("id,inspectdim,inspectqu,subanswer,comment,suboption", new QFilter[]{filter});
    }
}
