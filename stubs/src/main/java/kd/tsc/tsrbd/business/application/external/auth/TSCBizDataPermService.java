// Replacement for the sibling recruitment base app's admin org data permission; reads haos_adminorghr and tsrbd_adminorgperm rows (user, permitem, entity or none for any, adminorg or allorg).
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TSCBizDataPermService {
    public static QFilter getUserAdminOrgsQFilter(long userId, String appId, String entityNum, String permItem, String propKey, Map<String, Object> params, String qFilterField) {
        return grants(userId, entityNum, permItem).anyMatch(g -> g.getBoolean("allorg")) ? null : new QFilter(qFilterField, "in", getUserAdminOrgList(userId, appId, entityNum, permItem, propKey, params));
    }

    public static List<Long> getUserAdminOrgList(long userId, String appId, String entityNum, String permItem, String propKey, Map<String, Object> params) {
        if (grants(userId, entityNum, permItem).anyMatch(g -> g.getBoolean("allorg"))) {
            return Arrays.stream(new HRBaseServiceHelper("haos_adminorghr").query("id", new QFilter[0])).map(o -> o.getLong("id")).collect(Collectors.toList());
        }
        return grants(userId, entityNum, permItem).filter(g -> g.get("adminorg") != null).map(g -> g.getLong("adminorg")).distinct().collect(Collectors.toList());
    }

    private static Stream<DynamicObject> grants(long userId, String entityNum, String permItem) {
        QFilter entity = new QFilter("entity", "is null", null).or(new QFilter("entity", "=", entityNum));
        return Arrays.stream(new HRBaseServiceHelper("tsrbd_adminorgperm").query("id", new QFilter[]{new QFilter("user", "=", userId), new QFilter("permitem", "=", permItem), entity}));
    }
}
