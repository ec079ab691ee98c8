// Stand-in for the host platform: line series.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineSeries extends Series {
    private String itemColor;
    private String lineColor;
    private boolean smooth;
    private int yAxisIndex;
    private List<GradientItem> areaGradient = new ArrayList<>();
    private final Map<String, Object> areaNormalStyle = new LinkedHashMap<>();
    private final Label label = new Label();

    public LineSeries(String name) {
        super(name);
    }

    public void setData(Number[] values) {
        setDataList(values);
    }

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }

    public String getItemColor() {
        return itemColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    public boolean isSmooth() {
        return smooth;
    }

    public void setYAxisIndex(int yAxisIndex) {
        this.yAxisIndex = yAxisIndex;
    }

    public int getYAxisIndex() {
        return yAxisIndex;
    }

    public void setAreaColor(int x, int y, int x2, int y2, List<GradientItem> items) {
        this.areaGradient = items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    public List<GradientItem> getAreaGradient() {
        return areaGradient;
    }

    public Map<String, Object> getAreaNormalStyle() {
        return areaNormalStyle;
    }

    public Label getLabel() {
        return label;
    }
}
