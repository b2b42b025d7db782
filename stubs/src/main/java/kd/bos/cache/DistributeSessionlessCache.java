// Stand-in for the host platform's session-less cache: values per region and key, each kept until its timeout.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private static final Map<String, Object[]> VALUES = new ConcurrentHashMap<>();
    private final String region;

    public DistributeSessionlessCache(String region) { this.region = region; }

    public Object get(String key) {
        Object[] entry = VALUES.get(region + "/" + key);
        return entry == null || System.currentTimeMillis() >= (long) entry[1] ? null : entry[0];
    }

    public void put(String key, Object value, int timeoutSeconds) { VALUES.put(region + "/" + key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L}); }
}
