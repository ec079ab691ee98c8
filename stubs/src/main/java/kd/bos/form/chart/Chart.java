// Stand-in for the host platform: chart with axes, bar and line series.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

public class Chart extends AbstractChart {
    protected final List<Axis> xAxes = new ArrayList<>();
    protected final List<Axis> yAxes = new ArrayList<>();

    @Override
    public void clearData() {
        super.clearData();
        xAxes.clear();
        yAxes.clear();
    }

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        xAxes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        yAxes.add(axis);
        return axis;
    }

    public BarSeries createBarSeries(String name) {
        BarSeries s = new BarSeries(name);
        series.add(s);
        return s;
    }

    public LineSeries createLineSeries(String name) {
        LineSeries s = new LineSeries(name);
        series.add(s);
        return s;
    }

    public List<Axis> getYAxes() {
        return yAxes;
    }

    /** First x axis, or null. */
    public Axis getXAxis() {
        return xAxes.isEmpty() ? null : xAxes.get(0);
    }
}
