// Replacement for the sibling recruitment service app's list view helpers: the values chosen per filter field.
package kd.tsc.tsrbs.common.utils;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterKeyValue;

public class ListViewUtils {
    public static void handleFilterKeyValue(List<FilterKeyValue> keyValues, Map<String, List<Object>> map) { keyValues.forEach(kv -> map.put(kv.getFieldName(), kv.getValue())); }
}
