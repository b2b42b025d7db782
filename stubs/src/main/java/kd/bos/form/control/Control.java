// Stand-in for the host platform's control: a key on a view, with the listeners of the current request.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/**
 * Keeps a key, a view and per-type listeners; listen skips duplicates, and listeners returns a
 * copy, empty for unregistered types.
 */
public class Control {
    private String key;
    private IFormView view;
    private final Map<Class<?>, List<Object>> listeners = new HashMap<>();

    public void init(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }
    public String getKey() { return key; }
    public IFormView getView() { return view; }
    public void addClickListener(ClickListener listener) { listen(ClickListener.class, listener); }
    public void clearListeners() { listeners.clear(); }

    protected void listen(Class<?> type, Object listener) {
        List<Object> list = listeners.computeIfAbsent(type, k -> new ArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> listeners(Class<T> type) { return new ArrayList<>((List<T>) listeners.getOrDefault(type, List.of())); }
}
