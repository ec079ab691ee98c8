// Stand-in for the host platform: common part of charts; records series, legend and tooltip settings.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class AbstractChart extends Control {
    protected final List<Series> series = new ArrayList<>();
    protected final Map<String, Object> legendProps = new LinkedHashMap<>();
    protected final Map<String, Object> chartProperties = new LinkedHashMap<>();
    protected boolean showTooltip;
    protected int bindCount;
    protected int refreshCount;
    protected int clearCount;

    /** Removes the series and axes built so far. */
    public void clearData() {
        series.clear();
        clearCount++;
    }

    /** Sends the built chart to the client; counted. */
    public void bindData(Object bindingContext) {
        bindCount++;
    }

    public void refresh() {
        refreshCount++;
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public boolean isShowTooltip() {
        return showTooltip;
    }

    public void setLegendPropValue(String name, Object value) {
        legendProps.put(name, value);
    }

    public Map<String, Object> getLegendProps() {
        return legendProps;
    }

    /** Raw chart properties (e.g. "dataZoom"). */
    @Override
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

    public int getBindCount() {
        return bindCount;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public int getClearCount() {
        return clearCount;
    }
}
