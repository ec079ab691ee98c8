// Stand-in for the host platform: label settings of a chart series.
package kd.bos.form.chart;

public class Label {
    private boolean show = true;
    private String position;

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }
}
