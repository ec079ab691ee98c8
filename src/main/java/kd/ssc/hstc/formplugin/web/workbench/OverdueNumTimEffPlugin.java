/*
 * Reuses the parent task count and time efficiency chart for overdue tasks only. It relabels and
 * recolours the bar series that shows counts and the line series that shows efficiency, and
 * narrows the realtime query to overdue rows.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.LineSeries;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.common.ExpireStateEnum;

/**
 * 超期任务处理时效分析
 *
 */
public class OverdueNumTimEffPlugin extends TaskNumAndTimeEffPlugin {


    /**
     * 任务数量-y轴 视图
     */
    @Override
    public void setAmountYAxisView(Axis taskAmountYAxis, BarSeries barSeries) {
        super.setAmountYAxisView(taskAmountYAxis, barSeries);

        String amountName = ResManager.loadKDString("超期任务", "OverdueNumTimEffPlugin_0", "ssc-hstc-formplugin");
        barSeries.setName(amountName);
        barSeries.setColor("#35CFC6");
        // Using the series name as the stack key keeps these bars in a stack of their own.
        barSeries.setStack(amountName);
    }

    /**
     * 超期任务处理时效-y轴 视图
     */
    @Override
    public void setEfficiencyYAxisView(Axis taskTimeYAxis, LineSeries lineSeries) {
        super.setEfficiencyYAxisView(taskTimeYAxis, lineSeries);

        String efficiencyName = ResManager.loadKDString("超期任务处理时效", "OverdueNumTimEffPlugin_1", "ssc-hstc-formplugin");
        lineSeries.setName(efficiencyName);
        lineSeries.setLineColor("#FF991C");
        lineSeries.setItemColor("#FF991C");
    }

    /**
     * 设置实时过滤条件
     */
    @Override
    public void setQFilterRealtime(QFilter qFilter) {
        // 追加条件：超期状态（2已超期）
        super.setQFilterRealtime(qFilter);
        // Applied after super, so the parent's conditions stay in place and this condition narrows
        // them.
        qFilter.and(new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue()));
    }

}
