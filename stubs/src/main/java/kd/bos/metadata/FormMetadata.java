// Stand-in for the host platform's form metadata: reads forms.json, the registration of each form id.
package kd.bos.metadata;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class FormMetadata {
    private static final Map<String, Map<String, Object>> FORMS = load();

    private static Map<String, Map<String, Object>> load() {
        try (Reader reader = new InputStreamReader(FormMetadata.class.getResourceAsStream("/forms.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<Map<String, Map<String, Object>>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Map<String, Object> get(String formId) { return FORMS.get(formId); }

    public static String entityOf(String formId) {
        Map<String, Object> form = FORMS.get(formId);
        return form != null && form.get("entity") != null ? (String) form.get("entity") : formId;
    }
}
