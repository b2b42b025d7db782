// Stand-in for the host platform's HR row helpers.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {
    public static Long getDynamicObjectFieldId(DynamicObject row, String field) { return row.get(field) == null ? null : row.getLong(field); }
}
