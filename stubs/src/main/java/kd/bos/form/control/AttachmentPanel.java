// Stand-in for the host platform's attachment panel: the attachments shown, each a map with uid, name, url and, once stored, attPkId.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.AttachmentDownloadListener;
import kd.bos.form.control.events.BeforeAttachmentRemoveListener;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
    private List<Map<String, Object>> data = new ArrayList<>();

    public void bindData(List<Map<String, Object>> attachments) { data = new ArrayList<>(attachments); }
    public List<Map<String, Object>> getAttachmentData() { return data; }
    public void addBeforeRemoveListener(BeforeAttachmentRemoveListener listener) { listen(BeforeAttachmentRemoveListener.class, listener); }
    public void addUploadListener(UploadListener listener) { listen(UploadListener.class, listener); }
    public void addDownloadListener(AttachmentDownloadListener listener) { listen(AttachmentDownloadListener.class, listener); }
}
