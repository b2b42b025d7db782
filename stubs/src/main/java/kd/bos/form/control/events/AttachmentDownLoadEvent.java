// Stand-in for the host platform's attachment download.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * Download event carrying the chosen attachment maps.
 */
public class AttachmentDownLoadEvent extends EventObject {
    private final List<Map<String, Object>> targetAttachments;

    public AttachmentDownLoadEvent(Object source, List<Map<String, Object>> targetAttachments) {
        super(source);
        this.targetAttachments = targetAttachments;
    }
    public List<Map<String, Object>> getTargetAttachments() { return targetAttachments; }
}
