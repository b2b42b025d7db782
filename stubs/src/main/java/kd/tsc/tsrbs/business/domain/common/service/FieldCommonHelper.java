// Replacement for the sibling recruitment service app's field helper: control metadata giving an empty field its input tip.
package kd.tsc.tsrbs.business.domain.common.service;

import java.util.HashMap;
import java.util.Map;

public class FieldCommonHelper {
    public static Map<String, Object> getEmptyEipInfo(String tip) {
        Map<String, Object> info = new HashMap<>();
        info.put("eip", tip);
        return info;
    }
}
