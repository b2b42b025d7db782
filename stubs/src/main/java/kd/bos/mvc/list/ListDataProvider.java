// Stand-in for the host platform's list data provider: the list entity's rows that pass the list filters, in order.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ListDataProvider {
    private final List<ListField> listFields = new ArrayList<>();
    private String entity;
    private List<QFilter> filters;
    private String orderBy;

    void init(String entity, List<QFilter> filters, String orderBy) {
        this.entity = entity;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public List<ListField> getListFields() { return listFields; }

    public DynamicObjectCollection getData(int start, int limit) {
        // Every stored property of each row comes back because the field list passed here is
        // ignored and getListFields is never read, whereas the platform's provider queries only
        // the list's fields.
        List<DynamicObject> rows = Arrays.asList(new HRBaseServiceHelper(entity).query("id", filters.toArray(new QFilter[0]), orderBy));
        return new DynamicObjectCollection(rows.subList(Math.min(start, rows.size()), (int) Math.min(rows.size(), (long) start + limit)));
    }
}
