// Stand-in for the host platform's event that builds the filter panel's columns.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

/**
 * Carries the column list; getFilterContainerInitEvent returns this same object.
 */
public class FilterContainerInitArgs extends EventObject {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> commonFilterColumns) {
        super(source);
        this.commonFilterColumns = commonFilterColumns;
    }
    public List<FilterColumn> getCommonFilterColumns() { return commonFilterColumns; }
    public FilterContainerInitArgs getFilterContainerInitEvent() { return this; }
}
