// Stand-in for the host platform's click on a list row.
package kd.bos.list.events;

import java.util.EventObject;

public class ListRowClickEvent extends EventObject {
    private final int row;

    public ListRowClickEvent(Object source, int row) {
        super(source);
        this.row = row;
    }
    public int getRow() { return row; }
}
