// Stand-in for the host platform's filter panel column; a column on "x.name" filters on "x.id".
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterField;

public class FilterColumn {
    private String fieldName;
    private List<Object> defaultValues = new ArrayList<>();

    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    public FilterField getFilterField() { return new FilterField(fieldName.endsWith(".name") ? fieldName.replaceAll("name$", "id") : fieldName); }
    public List<Object> getDefaultValues() { return defaultValues; }
    public void setDefaultValue(String value) { defaultValues = new ArrayList<>(List.of(value)); }
}
