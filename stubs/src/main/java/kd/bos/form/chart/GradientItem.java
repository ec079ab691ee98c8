// Stand-in for the host platform: one stop of a gradient colour.
package kd.bos.form.chart;

public class GradientItem {
    public void setColor(String color) {
    }

    public void setOffset(int offset) {
    }
}
