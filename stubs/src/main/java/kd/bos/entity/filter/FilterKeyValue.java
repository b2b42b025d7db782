// Stand-in for the host platform's values chosen for one filter field.
package kd.bos.entity.filter;

import java.util.List;

public class FilterKeyValue {
    private final String fieldName;
    private final List<Object> value;

    public FilterKeyValue(String fieldName, List<Object> value) {
        this.fieldName = fieldName;
        this.value = value;
    }
    public String getFieldName() { return fieldName; }
    public List<Object> getValue() { return value; }
}
