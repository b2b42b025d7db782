// Stand-in for the host platform's data service: one in-memory store per JVM of rows by entity name.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, Map<Long, DynamicObject>> STORE = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private final String entityName;

    public HRBaseServiceHelper(String entityName) { this.entityName = entityName; }

    public static void clearAll() { STORE.clear(); }
    public static String snapshot() { return DynamicObjectSerializeUtil.encode(new LinkedHashMap<>(STORE)); }
    @SuppressWarnings("unchecked")
    public static void restore(String snapshot) { STORE.clear(); STORE.putAll((Map<String, Map<Long, DynamicObject>>) DynamicObjectSerializeUtil.decode(snapshot)); }

    private Map<Long, DynamicObject> rows() { return STORE.computeIfAbsent(entityName, k -> new LinkedHashMap<>()); }

    public DynamicObject generateEmptyDynamicObject() { return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName)); }

    public DynamicObject queryOne(Object pk) {
        DynamicObject row = pk == null ? null : rows().get(Long.valueOf(pk.toString()));
        return row == null ? null : row.copy();
    }

    public DynamicObject queryOne(String fields, Object pk) { return queryOne(pk); }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(String fields, QFilter[] filters) { return query(fields, filters, null); }

    /**
     * The fields argument is ignored, so each returned copy holds every stored property, whereas
     * the platform loads only the listed properties.
     */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return rows().values().stream().filter(row -> Arrays.stream(filters).filter(Objects::nonNull).allMatch(f -> f.match(row)))
                .sorted(order(orderBy)).map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy == null || orderBy.isBlank() ? new String[0] : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return order;
    }

    public Object saveOne(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            // A new id comes from a counter per JVM, so the first row saved gets 1,000,001, rather
            // than from the platform's id generator.
            row.set("id", IDS.incrementAndGet());
        }
        rows().put(row.getLong("id"), row.copy());
        return row.getPkValue();
    }

    public void save(DynamicObject[] rows) { Arrays.stream(rows).forEach(this::saveOne); }

    public void deleteByFilter(QFilter[] filters) { Arrays.stream(query("id", filters)).forEach(row -> rows().remove(row.getLong("id"))); }
}
