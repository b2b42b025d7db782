// Stand-in for the host platform's listener called before a list's columns are built.
package kd.bos.list.events;

import java.util.EventObject;

public interface ListFieldsControlListener {
    void listFieldsControl(EventObject evt);
}
