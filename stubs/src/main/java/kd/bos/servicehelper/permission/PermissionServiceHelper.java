// Stand-in for the host platform's permission service; reads bos_user (superuser) and perm_userperm rows (user, permitem, entity or none for any, org or allorg).
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PermissionServiceHelper {
    public static boolean isSuperUser(long userId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne(userId);
        return user != null && user.getBoolean("superuser");
    }

    /**
     * orgViewType and appId are ignored here, whereas the platform uses them to scope which grants
     * count.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum, String permItem) {
        QFilter entity = new QFilter("entity", "is null", null).or(new QFilter("entity", "=", entityNum));
        DynamicObject[] grants = new HRBaseServiceHelper("perm_userperm").query("id",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("permitem", "=", permItem), entity});
        List<Long> orgs = Arrays.stream(grants).filter(g -> g.get("org") != null).map(g -> g.getLong("org")).distinct().collect(Collectors.toList());
        return new HasPermOrgResult(Arrays.stream(grants).anyMatch(g -> g.getBoolean("allorg")), orgs);
    }
}
