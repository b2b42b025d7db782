// Stand-in for the host platform's form data model: one row (a new one has its creator and creation time), reference fields set by id load that row from the store.
package kd.bos.entity.datamodel;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AbstractFormDataModel implements IDataModel {
    private final HRBaseServiceHelper store;
    private final Map<String, String> refs;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;

    public AbstractFormDataModel(String entity, Map<String, String> refs) {
        this.store = new HRBaseServiceHelper(entity);
        this.refs = refs;
        createNewData();
    }

    public void createNewData() {
        data = store.generateEmptyDynamicObject();
        data.set("creator", new HRBaseServiceHelper("bos_user").queryOne(RequestContext.get().getCurrUserId()));
        data.set("createtime", new Date());
    }

    public void load(Object pk) {
        DynamicObject row = store.queryOne(pk);
        data = row == null ? store.generateEmptyDynamicObject() : row;
    }

    public DynamicObject getDataEntity() { return data; }
    public DynamicObject getDataEntity(boolean includeEntries) { return data; }
    public Object getValue(String key) { return data.get(key); }

    public void setValue(String key, Object value) {
        boolean byId = refs.containsKey(key) && value != null && !(value instanceof DynamicObject);
        data.set(key, byId ? new HRBaseServiceHelper(refs.get(key)).queryOne(value) : value);
    }

    public int getEntryCurrentRowIndex(String entryKey) { return currentRows.getOrDefault(entryKey, 0); }
    public void setEntryCurrentRowIndex(String entryKey, int row) { currentRows.put(entryKey, row); }
    public DynamicObject getEntryRowEntity(String entryKey, int row) { return data.getDynamicObjectCollection(entryKey).get(row); }
    /**
     * Does nothing in this stub; the platform's model keeps this flag as whether the data has
     * unsaved changes.
     */
    public void setDataChanged(boolean changed) { }
    /**
     * Both do nothing here, as this stub raises no change events; the platform's model holds back
     * property change events between the two calls.
     */
    public void beginInit() { }
    public void endInit() { }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        DynamicObjectCollection entries = data.getDynamicObjectCollection(entryKey);
        int count = values.getFields().values().stream().mapToInt(List::size).max().orElse(0);
        for (int row = 0; row < count; row++) {
            DynamicObject entry = new HRBaseServiceHelper(entryKey).generateEmptyDynamicObject();
            for (Map.Entry<String, List<Object>> field : values.getFields().entrySet()) {
                entry.set(field.getKey(), row < field.getValue().size() ? field.getValue().get(row) : null);
            }
            entries.add(entry);
        }
    }
}
