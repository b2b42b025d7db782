// Stand-in for the host platform's data row: named properties, dotted paths through references and collections.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.MainEntityType;

public class DynamicObject implements Serializable {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(MainEntityType type) { this.type = type; }
    public MainEntityType getDynamicObjectType() { return type; }
    public Object getPkValue() { return values.get("id"); }
    public void set(String key, Object value) { values.put(key, value); }

    public Object get(String key) {
        int dot = key.indexOf('.');
        if (dot < 0) {
            return values.get(key);
        }
        Object head = values.get(key.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            head = ((DynamicObjectCollection) head).isEmpty() ? null : ((DynamicObjectCollection) head).get(0);
        }
        return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public int getInt(String key) { return (int) getLong(key); }
    public boolean getBoolean(String key) { Object v = get(key); return v != null && ("true".equals(v.toString()) || "1".equals(v.toString())); }
    public BigDecimal getBigDecimal(String key) { Object v = get(key); return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString()); }
    public Date getDate(String key) { return (Date) get(key); }
    public DynamicObject getDynamicObject(String key) { return (DynamicObject) get(key); }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.computeIfAbsent(key, k -> new DynamicObjectCollection());
    }

    public DynamicObject copy() { return (DynamicObject) DynamicObjectSerializeUtil.decode(DynamicObjectSerializeUtil.encode(this)); }

    @Override
    public String toString() { return type.getName() + values; }
}
