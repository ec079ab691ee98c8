// Stand-in for the host platform: chart series recording name and data.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Series {
    protected String name;
    protected List<Object> data = new ArrayList<>();
    protected String color;

    public Series(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected void setDataList(Object[] values) {
        this.data = values == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values));
    }

    /** The data set last (numbers, or ItemValue for pies). */
    public List<Object> getData() {
        return data;
    }

    public void setPropValue(String name, Object value) {
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
