// Stand-in for the host platform's attachment upload and removal listener.
package kd.bos.form.control.events;

public interface UploadListener {
    default void upload(UploadEvent evt) { }
    default void afterUpload(UploadEvent evt) { }
    default void remove(UploadEvent evt) { }
    default void afterRemove(UploadEvent evt) { }
}
