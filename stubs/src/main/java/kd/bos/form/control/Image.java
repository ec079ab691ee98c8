// Stand-in for the host platform: image control recording its url.
package kd.bos.form.control;

public class Image extends Control {
    public void setUrl(String url) {
    }
}
