// Stand-in for the host platform: line series.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineSeries extends Series {
    private final Map<String, Object> areaNormalStyle = new LinkedHashMap<>();
    private final Label label = new Label();

    public LineSeries(String name) {
        super(name);
    }

    public void setData(Number[] values) {
        setDataList(values);
    }

    /**
     * Empty in this stub, like the setters below; the platform applies each.
     */
    public void setItemColor(String itemColor) {
    }

    public void setLineColor(String lineColor) {
    }

    public void setSmooth(boolean smooth) {
    }

    public void setYAxisIndex(int yAxisIndex) {
    }

    public void setAreaColor(int x, int y, int x2, int y2, List<GradientItem> items) {
    }

    public Map<String, Object> getAreaNormalStyle() {
        return areaNormalStyle;
    }
}
