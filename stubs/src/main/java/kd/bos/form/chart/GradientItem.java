// Stand-in for the host platform: one stop of a gradient colour.
package kd.bos.form.chart;

public class GradientItem {
    private String color;
    private int offset;

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }
}
