// Stand-in for the host platform's user service; reads bos_user rows (name, number).
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class UserServiceHelper {
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne(userId);
        Map<String, Object> info = new HashMap<>();
        info.put("id", userId);
        info.put("name", user == null ? null : user.getString("name"));
        info.put("number", user == null ? null : user.getString("number"));
        return info;
    }
}
