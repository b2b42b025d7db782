// Stand-in for the host platform's collection of rows (entries, multi-select references, query results).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObjectCollection() { }
    public DynamicObjectCollection(Collection<DynamicObject> rows) { super(rows); }
}
