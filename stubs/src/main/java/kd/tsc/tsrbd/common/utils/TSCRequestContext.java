// Replacement for the sibling recruitment base app's request context: the signed-in user, a bos_user row.
package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.user.UserServiceHelper;

public class TSCRequestContext {
    public static long getUserId() { return RequestContext.get().getCurrUserId(); }
    public static String getUserName() { return (String) UserServiceHelper.getUserInfoByID(getUserId()).get("name"); }
}
