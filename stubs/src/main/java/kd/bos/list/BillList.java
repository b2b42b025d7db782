// Stand-in for the host platform's list control; rows, selection and refresh belong to its list view.
package kd.bos.list;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;
import kd.bos.list.events.ListFieldsControlListener;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    private final ListGridView grid = new ListGridView();
    private List<Map<String, Object>> listFieldsControlColumns;

    private ListView list() { return (ListView) getView(); }
    public void addListFieldsControlListeners(ListFieldsControlListener listener) { listen(ListFieldsControlListener.class, listener); }
    public void fireListFieldsControl() { listeners(ListFieldsControlListener.class).forEach(l -> l.listFieldsControl(new EventObject(this))); }
    public List<Map<String, Object>> getListFieldsControlColumns() { return listFieldsControlColumns; }
    public void setListFieldsControlColumns(List<Map<String, Object>> columns) { listFieldsControlColumns = columns; }
    public List<Control> getItems() { return List.of(grid); }
    public ListSelectedRow getCurrentSelectedRowInfo() { return list().getCurrentRow(); }
    public void selectRows(int[] rows) { list().setSelection(rows); }
    public void refresh() { list().refresh(); }
}
