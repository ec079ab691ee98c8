// Stand-in for the host platform: pie series recording its slices.
package kd.bos.form.chart;

public class PieSeries extends Series {
    private String[] center;
    private String[] radius;

    public PieSeries(String name) {
        super(name);
    }

    public void setData(ItemValue[] values) {
        setDataList(values);
    }

    public void setCenter(String x, String y) {
        this.center = new String[]{x, y};
    }

    public String[] getCenter() {
        return center;
    }

    public void setRadius(String inner, String outer) {
        this.radius = new String[]{inner, outer};
    }

    public String[] getRadius() {
        return radius;
    }
}
