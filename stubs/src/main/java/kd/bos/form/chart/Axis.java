// Stand-in for the host platform: chart axis recording name, categories, max and interval.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Axis {
    private String name;
    private List<String> categorys = new ArrayList<>();
    private Number max;
    private Number interval;

    /**
     * This stub drops the axis type passed to the constructor, and its setPropValue stores
     * nothing. The platform's axis uses both when it draws the chart.
     */
    public Axis(String name, AxisType type) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCategorys(List<String> categorys) {
        this.categorys = categorys == null ? new ArrayList<>() : new ArrayList<>(categorys);
    }

    public void setCategorys(String[] categorys) {
        this.categorys = categorys == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(categorys));
    }

    public List<String> getCategorys() {
        return categorys;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMax(java.math.BigDecimal max) {
        this.max = max;
    }

    public Number getMax() {
        return max;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setInterval(float interval) {
        this.interval = interval;
    }

    public Number getInterval() {
        return interval;
    }

    public void setPropValue(String name, Object value) {
    }
}
