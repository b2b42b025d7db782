/*
 * Loads one row by id from the entity the caller names, as HRBaseServiceHelper.queryOne returns
 * it.
 */
package kd.tsc.tspr.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The interviews arranged (tspr_argintv).
 */
public class ArgIntvHelper {
    public static DynamicObject selectById(Long id, String entity) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }
}
