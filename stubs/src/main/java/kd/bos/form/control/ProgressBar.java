// Stand-in for the host platform: progress bar recording its percent and text.
package kd.bos.form.control;

public class ProgressBar extends Control {
    private Integer percent;
    private String text;

    public void setPercent(int percent, String text) {
        this.percent = percent;
        this.text = text;
    }

    public Integer getPercent() {
        return percent;
    }

    public String getText() {
        return text;
    }
}
