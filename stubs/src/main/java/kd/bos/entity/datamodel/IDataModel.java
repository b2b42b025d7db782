// Stand-in for the host platform's data model of a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    DynamicObject getDataEntity();
    DynamicObject getDataEntity(boolean includeEntries);
    Object getValue(String key);
    void setValue(String key, Object value);
    int getEntryCurrentRowIndex(String entryKey);
    DynamicObject getEntryRowEntity(String entryKey, int row);
    void setDataChanged(boolean changed);
}
