// Stand-in for the host platform's filter panel: its columns and the values chosen per filter field.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;

/**
 * init replaces the columns and seeds each filter field's values from the column defaults;
 * getOtherFilterValues wraps every field's live value list in its own collection.
 */
public class FilterContainer extends Control {
    private List<FilterColumn> columns = new ArrayList<>();
    private final Map<String, List<Object>> values = new LinkedHashMap<>();

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) { listen(BeforeFilterF7SelectListener.class, listener); }
    public List<FilterColumn> getColumns() { return columns; }
    public Map<String, List<Object>> getValues() { return values; }

    public void init(List<FilterColumn> columns) {
        this.columns = columns;
        values.clear();
        columns.forEach(column -> values.put(column.getFilterField().getFieldName(), new ArrayList<>(column.getDefaultValues())));
    }

    public CachedFilterValues getCachedFilterValues() { return new CachedFilterValues(); }

    public class CachedFilterValues {
        public FilterKeyValueCollections getOtherFilterValues() {
            return new FilterKeyValueCollections(values.entrySet().stream()
                    .map(e -> new FilterKeyValueCollection(List.of(new FilterKeyValue(e.getKey(), e.getValue()))))
                    .collect(Collectors.toList()));
        }
    }
}
