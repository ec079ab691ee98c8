// Stand-in for the host platform: chart axis types.
package kd.bos.form.chart;

public enum AxisType {
    category, value
}
