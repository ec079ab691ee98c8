// Stand-in for the host platform: pie series recording its slices.
package kd.bos.form.chart;

public class PieSeries extends Series {
    public PieSeries(String name) {
        super(name);
    }

    public void setData(ItemValue[] values) {
        setDataList(values);
    }

    public void setCenter(String x, String y) {
    }

    public void setRadius(String inner, String outer) {
    }
}
