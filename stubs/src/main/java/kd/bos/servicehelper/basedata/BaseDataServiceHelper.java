// Stand-in for the host platform's base data control; reads bos_ctrlstrategy rows (entity, useorg, createorg).
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        DynamicObject[] strategies = new HRBaseServiceHelper("bos_ctrlstrategy").query("id", new QFilter[]{new QFilter("entity", "=", entity)});
        if (strategies.length == 0) {
            return null;
        }
        List<Object> createOrgs = new ArrayList<>();
        createOrgs.add(orgId);
        for (DynamicObject strategy : strategies) {
            if (orgId != null && orgId == strategy.getLong("useorg")) {
                createOrgs.add(strategy.getLong("createorg"));
            }
        }
        return new QFilter("createorg", "in", createOrgs);
    }
}
