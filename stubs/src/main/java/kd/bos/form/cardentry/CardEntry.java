// Stand-in for the host platform's card entry: which child controls each card row hides.
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.form.control.Control;

/**
 * Tracks, per row, the child keys hidden; any key never hidden reads as visible.
 */
public class CardEntry extends Control {
    private final Map<Integer, Set<String>> hidden = new HashMap<>();

    public void setChildVisible(boolean visible, int row, String... keys) {
        Set<String> rowHidden = hidden.computeIfAbsent(row, k -> new HashSet<>());
        if (visible) {
            List.of(keys).forEach(rowHidden::remove);
        } else {
            rowHidden.addAll(List.of(keys));
        }
    }
    public void reset() { hidden.clear(); }
    public boolean isChildVisible(int row, String key) { return !hidden.getOrDefault(row, Set.of()).contains(key); }
}
