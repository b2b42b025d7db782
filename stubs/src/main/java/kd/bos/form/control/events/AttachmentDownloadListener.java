// Stand-in for the host platform's attachment download listener.
package kd.bos.form.control.events;

public interface AttachmentDownloadListener {
    default void attachmentAfterDownload(AttachmentDownLoadEvent evt) { }
}
