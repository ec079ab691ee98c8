// Stand-in for the host platform: label settings of a chart series.
package kd.bos.form.chart;

public class Label {
    public void setShow(boolean show) {
    }
}
