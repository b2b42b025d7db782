// Stand-in for the host platform's upload or removal of attachments; the urls are the attachments.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {
    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }
    public Object[] getUrls() { return urls; }
}
