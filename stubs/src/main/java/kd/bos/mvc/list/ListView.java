// Stand-in for the host platform's list view: filters, loads and packages the rows of its bill form's entity, keeps the selection in the page cache.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.CommonBaseDataFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.metadata.FormMetadata;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ListView extends FormView {
    private static final int ROWS_PER_PART = 1000;
    private final List<DynamicObject> rows = new ArrayList<>();
    private final List<Map<String, Object>> cells = new ArrayList<>();
    private int currentRow;

    public ListView(FormShowParameter parameter, Map<String, Object> meta) {
        super(parameter, meta);
        if (list().getBillFormId() == null) {
            list().setBillFormId((String) meta.get("entity"));
        }
    }

    private ListShowParameter list() { return (ListShowParameter) getFormShowParameter(); }
    private void eachList(Consumer<AbstractListPlugin> event) { each(p -> event.accept((AbstractListPlugin) p)); }
    private String selectionKey() { return first(BillList.class).getKey() + "_lsrc"; }

    @Override
    public String getEntityId() { return FormMetadata.entityOf(list().getBillFormId()); }

    @Override
    protected void loadData() {
        super.loadData();
        FilterContainer container = first(FilterContainer.class);
        if (container != null) {
            FilterContainerInitArgs args = new FilterContainerInitArgs(this, metaList("filters").stream().map(field -> {
                FilterColumn column = new CommonBaseDataFilterColumn();
                column.setFieldName(field);
                return column;
            }).collect(Collectors.toList()));
            eachList(p -> p.filterContainerInit(args));
            container.init(args.getCommonFilterColumns());
        }
    }

    @Override
    protected void bindData() {
        each(p -> p.beforeBindData(new EventObject(this)));
        loadList();
        each(p -> p.afterBindData(new EventObject(this)));
    }

    private void loadList() {
        SetFilterEvent event = new SetFilterEvent(this, null);
        FilterContainer container = first(FilterContainer.class);
        if (container != null) {
            container.getValues().forEach((field, values) -> {
                List<Object> chosen = values.stream().filter(v -> !"".equals(v)).collect(Collectors.toList());
                if (!chosen.isEmpty()) {
                    event.getQFilters().add(new QFilter(field, "in", chosen));
                }
            });
        }
        eachList(p -> p.setFilter(event));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        eachList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        provider.init(getEntityId(), filters, event.getOrderBy());
        first(BillList.class).fireListFieldsControl();
        // All rows are fetched in a single call, whereas the platform's list loads its rows one
        // page at a time.
        DynamicObjectCollection data = provider.getData(0, Integer.MAX_VALUE);
        rows.clear();
        rows.addAll(data);
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, data);
        eachList(p -> p.beforePackageData(before));
        cells.clear();
        for (DynamicObject row : data) {
            Map<String, Object> rowCells = new LinkedHashMap<>();
            for (String column : metaList("columns")) {
                PackageDataEvent packageEvent = new PackageDataEvent(new AbstractColumnDesc(column), row, row.get(column));
                eachList(p -> p.packageData(packageEvent));
                rowCells.put(column, packageEvent.getFormatValue());
            }
            cells.add(rowCells);
        }
    }

    @Override
    public void refresh() {
        request(() -> {
            bindData();
            eachList(p -> AbstractListPlugin.reload(p));
        });
    }

    @Override
    protected void clicked(String key) {
        if ("btnok".equals(key) && list().isLookUp()) {
            returnDataToParent(getSelectedRows());
            close();
        }
    }

    @Override
    protected List<Object> targetIds() { return getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList()); }

    public List<DynamicObject> getRows() { return rows; }
    public List<Map<String, Object>> getCells() { return cells; }
    public ListSelectedRow getCurrentRow() { return new ListSelectedRow(rows.get(currentRow).getPkValue(), currentRow); }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection all = new ListSelectedRowCollection();
        for (int i = 0; i < rows.size(); i++) {
            all.add(new ListSelectedRow(rows.get(i).getPkValue(), i));
        }
        return all;
    }

    public ListSelectedRowCollection getSelectedRows() {
        String text = getPageCache().get(selectionKey());
        if (text == null || text.startsWith("[")) {
            return text == null ? new ListSelectedRowCollection() : ListSelectedRowCollection.deSerialize(text);
        }
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (int part = 1; part <= Integer.parseInt(text); part++) {
            selected.addAll(ListSelectedRowCollection.deSerialize(getPageCache().get(selectionKey() + "_" + part)));
        }
        return selected;
    }

    private void putSelection(ListSelectedRowCollection selected) {
        int parts = (selected.size() + ROWS_PER_PART - 1) / ROWS_PER_PART;
        getPageCache().put(selectionKey(), parts <= 1 ? selected.serialize() : String.valueOf(parts));
        for (int part = 1; parts > 1 && part <= parts; part++) {
            getPageCache().put(selectionKey() + "_" + part, new ListSelectedRowCollection(selected.subList((part - 1) * ROWS_PER_PART, Math.min(selected.size(), part * ROWS_PER_PART))).serialize());
        }
    }

    public void setSelection(int[] rowIndexes) {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        for (int row : rowIndexes) {
            selected.add(new ListSelectedRow(rows.get(row).getPkValue(), row));
        }
        putSelection(selected);
    }

    public void clearSelection() { getPageCache().remove(selectionKey()); }

    public void selectRows(int... rowIndexes) {
        request(() -> {
            ListSelectedRowCollection selected = getSelectedRows();
            for (int row : rowIndexes) {
                Object pk = rows.get(row).getPkValue();
                if (selected.stream().noneMatch(s -> s.getPrimaryKeyValue().equals(pk))) {
                    selected.add(new ListSelectedRow(pk, row));
                }
                currentRow = row;
            }
            putSelection(selected);
            eachList(p -> p.listRowClick(new ListRowClickEvent(first(BillList.class))));
        });
    }

    public void hyperLink(String fieldName, int row) {
        request(() -> {
            currentRow = row;
            HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(first(BillList.class), fieldName));
            eachList(p -> p.billListHyperLinkClick(args));
        });
    }

    public void filter(String field, Object... values) {
        request(() -> {
            first(FilterContainer.class).getValues().put(field, new ArrayList<>(List.of(values)));
            refresh();
        });
    }

    public List<DynamicObject> filterF7(String field, String refEntity) {
        List<DynamicObject> listed = new ArrayList<>();
        request(() -> {
            FilterContainer container = first(FilterContainer.class);
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(container, field, refEntity);
            container.listeners(BeforeFilterF7SelectListener.class).forEach(l -> l.beforeF7Select(event));
            listed.addAll(List.of(new HRBaseServiceHelper(refEntity).query("id", event.getQfilters().toArray(new QFilter[0]))));
        });
        return listed;
    }

    public List<DynamicObject> filterColumn(String field, String entity) {
        List<DynamicObject> listed = new ArrayList<>();
        request(() -> {
            SetFilterEvent event = new SetFilterEvent(this, field);
            eachList(p -> p.filterColumnSetFilter(event));
            listed.addAll(List.of(new HRBaseServiceHelper(entity).query("id", event.getQFilters().toArray(new QFilter[0]), event.getOrderBy())));
        });
        return listed;
    }
}
