// Stand-in for the host platform's event before an attachment is removed; a cancel keeps it.
package kd.bos.form.control.events;

import java.util.EventObject;

public class BeforeAttachmentRemoveEvent extends EventObject {
    private boolean cancel;

    public BeforeAttachmentRemoveEvent(Object source) { super(source); }
    public boolean isCancel() { return cancel; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
}
