// Stand-in for the host platform's event before a reference field's picker lists rows.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(Object source) { super(source); }
    public List<QFilter> getCustomQFilters() { return customQFilters; }
}
