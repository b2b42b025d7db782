// Stand-in for the host platform's grid of a list.
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListGridView extends Control {
    public void setDetailEntry(boolean detailEntry) { }
    public void setFormDetailId(String formDetailId) { }
}
