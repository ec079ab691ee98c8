/*
 * Builds a 24-point line chart for a workbench card that compares tasks newly created with tasks
 * processed over a recent time window. Every data bind and every property change runs
 * queryAndShowData. That method takes 25 time points, asks getAmountChangeInDay for two count
 * arrays, then sets up the axes, two styled series and a zoom slider before binding.
 * getAmountChangeInDay builds two filters, one on task creation time and one on task history. It
 * narrows both by the same user, bill-group and cached custom conditions, then passes them with
 * the time points to the domain service.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.GradientItem;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.workbench.IWbTaskActivityLevelDomainService;
import kd.ssc.hstc.business.workbench.impl.WbTaskActivityLevelDomainServiceImpl;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

public class WbTaskActivityLevelPlugin extends WbCardCommonPlugin {

    private static final Log LOG = LogFactory.getLog(WbTaskActivityLevelPlugin.class);

    /**
     * Domain service obtained once per plugin instance; it turns the two filters and time points
     * into a pair of arrays, which the series setup below reads as new counts (item1) and
     * processed counts (item2).
     */
    private final IWbTaskActivityLevelDomainService wbTaskActivityLevelDomainService =
        WbTaskActivityLevelDomainServiceImpl.getInstance();

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // The chart is rebuilt here, after the base-class handling, so the card already carries
        // data when it is bound.
        super.beforeBindData(e);

        // 查询并展示数据
        queryAndShowData();
    }

    /**
     * Any changed property, whichever field it is, triggers a full requery and redraw; the base
     * implementation is not called here.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // 查询并展示数据
        queryAndShowData();
    }

    private void queryAndShowData() {
        PointLineChart pointLineChart = this.getControl("pointlinechart");
        // Cleared first so each redraw starts from an empty chart rather than adding to the series
        // created by the previous call.
        pointLineChart.clearData();

        // 查询区间
        List<Date> timePoints = DateUtils.getTimePoints(new Date(), 25);

        // 处理量新增量
        Tuple<Integer[], Integer[]> amountChangeTuple = getAmountChangeInDay(timePoints);

        // 添加类目
        String[] categorys = new String[24];
        // The first time point is never used as a label: category index 0 takes timePoints[1] and
        // index 23 takes timePoints[24], so the list must hold at least 25 entries.
        for (int i = 0; i < categorys.length; i++) {
            categorys[i] = DateUtils.format(timePoints.get(i + 1), "HH:mm");
        }
        // 提示框
        pointLineChart.setShowTooltip(true);

        // 图例位置
        pointLineChart.setLegendPropValue("top", "20");

        // X轴
        Axis xAxis = pointLineChart.createXAxis(null, AxisType.category);
        xAxis.setCategorys(categorys);

        // Y轴
        Axis yAxis = pointLineChart.createYAxis(null, AxisType.value);

        // Y轴刻度与轴线样式
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("alignWithLabel", Boolean.TRUE);
        yAxis.setPropValue("axisTick", axisTick);
        // The same map instance is given to both axisTick and axisLine, so a change to it affects
        // both settings.
        yAxis.setPropValue("axisLine", axisTick);

        int newMaxValue = ObjectUtils.isEmpty(amountChangeTuple.item1) ? 0
            : Collections.max(Arrays.asList(amountChangeTuple.item1));
        int doneMaxValue = ObjectUtils.isEmpty(amountChangeTuple.item2) ? 0
            : Collections.max(Arrays.asList(amountChangeTuple.item2));
        // The axis top comes from the larger of the two series so neither line runs past it; an
        // empty array counts as 0.
        int currMaxValue = Math.max(newMaxValue, doneMaxValue);
        int yMaxValue = TaskIndexDataService.getBaseYMaxValue(currMaxValue);
        // Integer division gives five tick steps; if getBaseYMaxValue returned 50 the interval is
        // 10, but a top not divisible by 5, say 23, gives 4 and the last step would not land on
        // the top.
        int interval = yMaxValue / 5;
        yAxis.setMax(yMaxValue);
        yAxis.setInterval(interval);

        // 新增量LineSeries
        LineSeries lineSeriesNew = pointLineChart.createLineSeries(ResManager.loadKDString("新增量", "WbTaskActivityLevelPlugin_0", "ssc-hstc-formplugin", new Object[0]));
        // 平滑曲线
        lineSeriesNew.setSmooth(true);
        // 新增量
        lineSeriesNew.setData(amountChangeTuple.item1);
        // 新增量颜色
        lineSeriesNew.setColor("#41A9FF");
        // 线条颜色
        lineSeriesNew.setLineColor("#41A9FF");
        // 转折点颜色
        lineSeriesNew.setItemColor("#41A9FF");
        // 轴线颜色
        lineSeriesNew.setPropValue("axisLine", Collections.singletonMap("lineStyle", Collections.singletonMap("color", "#41A9FF")));
        // 渐变色
        GradientItem gradientItem1 = new GradientItem();
        gradientItem1.setOffset(0);
        gradientItem1.setColor("#41A9FF");
        GradientItem gradientItem2 = new GradientItem();
        gradientItem2.setOffset(1);
        gradientItem2.setColor("#FFFFFF");
        // The area fill is a vertical gradient from the series colour at offset 0 to white at
        // offset 1, and is drawn at half opacity by the next line.
        lineSeriesNew.setAreaColor(0, 0, 0, 1, Lists.newArrayList(gradientItem1, gradientItem2));
        // 透明度50%
        lineSeriesNew.getAreaNormalStyle().put("opacity", 0.5);

        // 处理量LineSeries
        LineSeries lineSeriesDone = pointLineChart.createLineSeries(ResManager.loadKDString("处理量", "WbTaskActivityLevelPlugin_1", "ssc-hstc-formplugin", new Object[0]));
        // 平滑曲线
        lineSeriesDone.setSmooth(true);
        // 处理量
        lineSeriesDone.setData(amountChangeTuple.item2);
        // 处理量颜色
        lineSeriesDone.setColor("#FF991C");
        // 线条颜色
        lineSeriesDone.setLineColor("#FF991C");
        // 转折点颜色
        lineSeriesDone.setItemColor("#FF991C");
        // 轴线颜色
        lineSeriesDone.setPropValue("axisLine", Collections.singletonMap("lineStyle", Collections.singletonMap("color", "#FF991C")));
        // 渐变色
        GradientItem gradientItemDone1 = new GradientItem();
        gradientItemDone1.setOffset(0);
        gradientItemDone1.setColor("#FF991C");
        GradientItem gradientItemDone2 = new GradientItem();
        gradientItemDone2.setOffset(1);
        gradientItemDone2.setColor("#FFFFFF");
        lineSeriesDone.setAreaColor(0, 0, 0, 1, Lists.newArrayList(gradientItemDone1, gradientItemDone2));
        // 透明度50%
        lineSeriesDone.getAreaNormalStyle().put("opacity", 0.5);

        // 时间轴初始展示区间为66%~100%
        Map<String, Object> dataZoom = new HashMap<>();
        dataZoom.put("type", "slider");
        // Start and end are percentages of the category range, so the slider first shows about the
        // last third, roughly the final 8 of the 24 labels.
        dataZoom.put("start", "66");
        dataZoom.put("end", "100");
        dataZoom.put("left", "20");
        dataZoom.put("showDataShadow", "auto");
        Map<String, Object> handleStyle = new HashMap<>();
        handleStyle.put("borderWidth", 0);
        dataZoom.put("handleStyle", handleStyle);
        pointLineChart.getProperties().put("dataZoom", dataZoom);

        // Binding comes last so all axis, series and zoom settings set above are sent together.
        pointLineChart.bindData(null);
    }


    /**
     * Reads the serialized filter stored under "customFilter" in the page cache and, if present,
     * ANDs the same condition into both filters so new and processed counts cover the same scope;
     * an empty or missing entry leaves both unchanged.
     */
    private void setCustomFilter(QFilter qFilterWait, QFilter qFilterDone){
        String customFilterStr = this.getPageCache().get("customFilter");
        if (StringUtils.isNotEmpty(customFilterStr)){
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}", customFilter);
            qFilterWait.and(customFilter);
            qFilterDone.and(customFilter);
        }
    }

    /**
     * The window runs from the first to the last time point. Every and() call below narrows the
     * filter it is applied to, so the order in which conditions are added does not change the
     * result.
     */
    private Tuple<Integer[], Integer[]> getAmountChangeInDay(List<Date> timePoints) {
        // 查询区间
        Date startDate = timePoints.get(0);
        Date endDate = timePoints.get(timePoints.size() - 1);
        // 共享中心ID
        long sscid = getSscId();
        QFilter qFilterWait = TaskIndexDataService.getTaskQFilter(sscid);
        // Created tasks are counted when createtime lies in the whole window, both ends inclusive;
        // the processed side takes the same bounds through the history filter helper.
        qFilterWait.and(new QFilter("createtime", ">=", startDate));
        qFilterWait.and(new QFilter("createtime", "<=", endDate));
        // 记录表为活动区间内的数据
        QFilter qFilterDone = TaskIndexDataService.getTaskHistoryQFilterNoTruncate(sscid, startDate, endDate);
        // 是否展示领导首页
        boolean isShowForLeader = ifShowLeaderHomePage();
        // 用户组ID集合
        List<Long> usergroupIds = isShowForLeader ? getUserGroupIdsSelected() : new ArrayList<>(0);
        // 权限过滤条件
        QFilter qFilterUser = TaskIndexDataService.getInstance()
            .getUserQFilter(sscid, usergroupIds, isShowForLeader, isSysAdminAndAllRight());
        // A null user filter adds no permission restriction to either query.
        if (qFilterUser != null) {
            qFilterDone.and(qFilterUser);
            qFilterWait.and(qFilterUser);
        }
        // 添加大类过滤条件
        Set<Long> taskbillClassifyIdSet = this.getTaskbillclassifyIdSet();
        // An empty bill-group set applies no group restriction at all, rather than matching
        // nothing.
        if (!taskbillClassifyIdSet.isEmpty()) {
            QFilter billtypeFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
            qFilterWait.and(billtypeFilter);
            qFilterDone.and(billtypeFilter);
        }
        this.setCustomFilter(qFilterWait, qFilterDone);

        LOG.info("getAmountChangeInDay qFilterWait:{}", qFilterWait);
        LOG.info("getAmountChangeInDay qFilterDone:{}", qFilterDone);

        // The filters are passed in this order because the result's item1 feeds the new-count
        // series and its item2 feeds the processed series.
        return wbTaskActivityLevelDomainService.queryData(qFilterWait, qFilterDone, timePoints);
    }
}
