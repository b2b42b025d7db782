// Stand-in for the host platform's query filter, evaluated on in-memory rows; sqlExpress filters are kept and printed only.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private boolean sql;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter sqlExpress(String property, String cp, String sql) {
        QFilter filter = new QFilter(property, cp, sql);
        filter.sql = true;
        return filter;
    }

    public QFilter and(QFilter filter) { nests.add(new Object[]{"and", filter}); return this; }
    public QFilter or(QFilter filter) { nests.add(new Object[]{"or", filter}); return this; }
    public String getProperty() { return property; }
    public String getCP() { return cp; }
    public Object getValue() { return value; }
    public String toSerializedString() { return DynamicObjectSerializeUtil.encode(this); }
    public static QFilter fromSerializedString(String text) { return (QFilter) DynamicObjectSerializeUtil.decode(text); }

    public boolean match(DynamicObject row) {
        // A filter made by sqlExpress counts as matching every row here, whereas the platform runs
        // its SQL fragment in the database.
        boolean result = sql || test(row);
        for (Object[] nest : nests) {
            result = "and".equals(nest[0]) ? result && ((QFilter) nest[1]).match(row) : result || ((QFilter) nest[1]).match(row);
        }
        return result;
    }

    private boolean test(DynamicObject row) {
        List<Object> left = new ArrayList<>();
        if (property.matches("-?\\d+")) {
            left.add(property);
        } else {
            collect(row, property.split("\\."), 0, left);
        }
        switch (cp) {
            case "is null": return left.stream().allMatch(v -> v == null || "".equals(v));
            case "is not null": return !left.stream().allMatch(v -> v == null || "".equals(v));
            case "in": return left.stream().anyMatch(v -> values().stream().anyMatch(w -> same(v, w)));
            case "not in": return left.stream().noneMatch(v -> values().stream().anyMatch(w -> same(v, w)));
            case "=": return left.stream().anyMatch(v -> same(v, value));
            case "!=": case "<>": return left.stream().noneMatch(v -> same(v, value));
            default: return left.stream().anyMatch(v -> v != null && cp.contains(sign(compare(v, value))));
        }
    }

    private Collection<?> values() {
        return value instanceof Collection ? (Collection<?>) value : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    private static void collect(Object current, String[] path, int index, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) current).forEach(row -> collect(row, path, index, out));
        } else if (index == path.length) {
            out.add(current);
        } else if (current instanceof DynamicObject) {
            collect(((DynamicObject) current).get(path[index]), path, index + 1, out);
        } else {
            out.add(null);
        }
    }

    private static String sign(int compared) { return compared < 0 ? "<" : compared > 0 ? ">" : "="; }

    static Object normalize(Object value) {
        Object v = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        v = v instanceof Date ? ((Date) v).getTime() : v;
        if (v instanceof Number || v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(v.toString());
        }
        return v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x == null || y == null) {
            return x == y ? 0 : x == null ? -1 : 1;
        }
        return x.getClass() == y.getClass() && x instanceof Comparable ? ((Comparable) x).compareTo(y) : x.toString().compareTo(y.toString());
    }

    private static boolean same(Object a, Object b) {
        if (a == null && b instanceof Boolean || b == null && a instanceof Boolean) {
            return Boolean.FALSE.equals(a == null ? b : a);
        }
        return Objects.equals(a, b) || a != null && b != null && compare(a, b) == 0;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        nests.forEach(nest -> text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')'));
        return text.toString();
    }
}
