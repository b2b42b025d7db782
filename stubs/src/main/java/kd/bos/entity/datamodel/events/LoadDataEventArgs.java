// Stand-in for the host platform's event before a stored row loads.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class LoadDataEventArgs extends EventObject {
    public LoadDataEventArgs(Object source) { super(source); }
}
