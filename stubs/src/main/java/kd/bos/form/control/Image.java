// Stand-in for the host platform's picture.
package kd.bos.form.control;

public class Image extends Control {
    private String url;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
