// Stand-in for the host platform's values of one filter column.
package kd.bos.entity.filter;

import java.util.List;

public class FilterKeyValueCollection {
    private final List<FilterKeyValue> filterKeyValues;

    public FilterKeyValueCollection(List<FilterKeyValue> filterKeyValues) { this.filterKeyValues = filterKeyValues; }
    public List<FilterKeyValue> getFilterKeyValues() { return filterKeyValues; }
}
