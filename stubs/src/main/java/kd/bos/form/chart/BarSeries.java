// Stand-in for the host platform: bar series.
package kd.bos.form.chart;

public class BarSeries extends Series {
    private String stack;
    private final Label label = new Label();

    public BarSeries(String name) {
        super(name);
    }

    public void setData(Number[] values) {
        setDataList(values);
    }

    /**
     * Ignored in this stub; the platform applies the width.
     */
    public void setBarWidth(String barWidth) {
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }

    public Label getLabel() {
        return label;
    }
}
