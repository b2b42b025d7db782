// Stand-in for the host platform's values of all filter columns.
package kd.bos.entity.filter;

import java.util.List;

public class FilterKeyValueCollections {
    private final List<FilterKeyValueCollection> filterValueCollection;

    public FilterKeyValueCollections(List<FilterKeyValueCollection> filterValueCollection) { this.filterValueCollection = filterValueCollection; }
    public List<FilterKeyValueCollection> getFilterValueCollection() { return filterValueCollection; }
}
