// Stand-in for the host platform's grid of a list.
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListGridView extends Control {
    private boolean detailEntry = true;
    private String formDetailId;

    public boolean isDetailEntry() { return detailEntry; }
    public void setDetailEntry(boolean detailEntry) { this.detailEntry = detailEntry; }
    public String getFormDetailId() { return formDetailId; }
    public void setFormDetailId(String formDetailId) { this.formDetailId = formDetailId; }
}
