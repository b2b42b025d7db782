// Stand-in for the host platform's permission helpers: one org view scheme for every org field.
package kd.bos.permission.cache.util;

import kd.bos.entity.MainEntityType;

public class PermCommonUtil {
    public static String getPermOrgViewSchemeByOrgField(MainEntityType entityType, String orgField) { return "01"; }
}
