// Stand-in for the host platform: one data item of a chart (name, value); the color is not kept.
package kd.bos.form.chart;

public class ItemValue {
    private String name;
    private Number value;

    public ItemValue(String name, Number value, String color) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
