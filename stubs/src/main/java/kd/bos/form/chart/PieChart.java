// Stand-in for the host platform: pie chart.
package kd.bos.form.chart;

public class PieChart extends AbstractChart {
    public PieSeries createSeries(String name) {
        PieSeries s = new PieSeries(name);
        series.add(s);
        return s;
    }

    /** First pie series, or null. */
    public PieSeries getPieSeries() {
        for (Series s : series) {
            if (s instanceof PieSeries) {
                return (PieSeries) s;
            }
        }
        return null;
    }
}
