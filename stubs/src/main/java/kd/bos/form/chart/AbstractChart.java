// Stand-in for the host platform: common part of charts; records its series.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class AbstractChart extends Control {
    protected final List<Series> series = new ArrayList<>();
    protected final Map<String, Object> chartProperties = new LinkedHashMap<>();

    /** Removes the series and axes built so far. */
    public void clearData() {
        series.clear();
    }

    /** Sends the built chart to the client. */
    public void bindData(Object bindingContext) {
    }

    public void refresh() {
    }

    public void setShowTooltip(boolean showTooltip) {
    }

    public void setLegendPropValue(String name, Object value) {
    }

    /** Raw chart properties (e.g. "dataZoom"). */
    public Map<String, Object> getProperties() {
        return chartProperties;
    }

    public List<Series> getSeries() {
        return series;
    }

    /** Series by name, or null. */
    public Series getSeries(String name) {
        for (Series s : series) {
            if (name == null ? s.getName() == null : name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }
}
