// Stand-in for the host platform's selected list rows, serialized as a JSON array of [pk, row].
package kd.bos.entity.datamodel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    public ListSelectedRowCollection() { }
    public ListSelectedRowCollection(Collection<ListSelectedRow> rows) { super(rows); }

    public String serialize() { return new Gson().toJson(stream().map(row -> new long[]{(Long) row.getPrimaryKeyValue(), row.getRowKey()}).toArray()); }

    public static ListSelectedRowCollection deSerialize(String text) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (long[] row : new Gson().fromJson(text, long[][].class)) {
            rows.add(new ListSelectedRow(row[0], (int) row[1]));
        }
        return rows;
    }
}
