// Stand-in for the host platform: point-line chart.
package kd.bos.form.chart;

public class PointLineChart extends Chart {
}
