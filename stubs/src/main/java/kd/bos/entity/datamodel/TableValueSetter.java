// Stand-in for the host platform's batch of entry row values.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final Map<String, List<Object>> fields = new LinkedHashMap<>();

    public TableValueSetter(String... fields) { for (String field : fields) addField(field); }
    public void addField(String field, Object... values) { fields.put(field, new ArrayList<>(List.of(values))); }
    public Map<String, List<Object>> getFields() { return fields; }

    public void set(String field, Object value, int row) {
        List<Object> values = fields.get(field);
        while (values.size() <= row) {
            values.add(null);
        }
        values.set(row, value);
    }
}
