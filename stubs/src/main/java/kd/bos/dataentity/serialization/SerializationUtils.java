// Stand-in for the host platform's JSON serialization.
package kd.bos.dataentity.serialization;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SerializationUtils {
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object value) { return GSON.toJson(value); }
    public static <T> T fromJsonString(String json, Class<T> type) { return GSON.fromJson(json, type); }
    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) { return GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType()); }
}
