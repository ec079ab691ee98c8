/*
 * Draws a workbench card chart of task handling volume (bars, left axis) and task handling time
 * (line, right axis), grouped into weekly or monthly buckets according to the selected tab. New
 * data gets a default date range once. After that, every bind, tab switch or field change clears
 * the chart and redraws it from the range's start and end fields. The query filter starts from the
 * shared efficiency filter for the range and service center. It is then narrowed by the parent
 * page's bill classifications and this page's cached custom filter, and passed to the domain
 * service with the user, group and permission flags from the parent page. The returned count and
 * time arrays drive each axis's series, maximum and step.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.workbench.IWbTaskNumAndTimeEffDomainService;
import kd.ssc.hstc.business.workbench.impl.WbTaskNumAndTimeEffDomainServiceImpl;
import kd.ssc.hstc.common.entity.MonthInfo;
import kd.ssc.hstc.common.entity.WeekInfo;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * @功能描述: 任务处理量与任务处理效率
 **/
public class TaskNumAndTimeEffPlugin extends WbCardCommonPlugin implements TabSelectListener {
  private static final Log LOG = LogFactory.getLog(TaskNumAndTimeEffPlugin.class);
  /**
   * A single service instance is taken when the plugin is created, and all bucketing and querying
   * goes through it.
   */
  private final IWbTaskNumAndTimeEffDomainService wbTaskNumAndTimeEffDomainService = WbTaskNumAndTimeEffDomainServiceImpl.getInstance();

  @Override
  public void registerListener(EventObject eventObject) {
    super.registerListener(eventObject);
    Tab tab = this.getControl("tab");
    // Registering this plugin means switching tabs calls tabSelected, which redraws the chart with
    // the new week or month unit.
    tab.addTabSelectListener(this);
  }

  @Override
  public void afterCreateNewData(EventObject eventObject) {
    super.afterCreateNewData(eventObject);
    // This runs only for new data, so the default range is filled once and later redraws keep
    // whatever range the user picked.
    this.setDatarangeValue();
  }

  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    // The chart is built before binding, so the first render already shows data for the default
    // range.
    this.setEchartData();
  }

  @Override
  public void tabSelected(TabSelectEvent tabSelectEvent) {
      // Switching tabs keeps the current date range and only regroups it by the new unit.
      this.setEchartData();
  }

  @Override
  public void propertyChanged(PropertyChangedArgs args) {
    super.propertyChanged(args);
    // Any field change, not only the date range, triggers a full requery and redraw.
    this.setEchartData();
  }

  /** 设置日期控件的初始值 */
  private void setDatarangeValue() {
    DateRangeEdit dateRangeEdit = this.getControl("daterange");
    String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
    String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();

    // The default range depends on the tab that is current at creation: item1 fills the start
    // field and item2 fills the end field.
    Tuple<Date, Date> datarangeValue = wbTaskNumAndTimeEffDomainService.getDatarangeValue(this.getUnitType());
    Date startDate = datarangeValue.item1;
    Date endDate = datarangeValue.item2;
    // 设置默认值，不触发值改变事件
    ControlUtil.setValueNoChangedEvent(this.getView(), startDateFieldKey, startDate);
    ControlUtil.setValueNoChangedEvent(this.getView(), endDateFieldKey, endDate);

    // 刷新日期控件
    this.getView().updateView("daterange");
  }

  /** 获取选中的Tab页签 */
  private String getUnitType() {
    Tab tab = this.getControl("tab");
    // The tab key returned here is compared only with "week" in setEchartData; any other key, null
    // included, gives monthly buckets.
    return tab.getCurrentTab();
  }

  /** 实时查询，动态过滤 */
  public void setQFilterRealtime(QFilter qFilter) {
    // This is empty when there is no parent view or nothing is cached, and then no bill type
    // condition is added.
    Set<Long> taskbillClassifyIdSet = getTaskbillclassifyIdSet();
    if (!taskbillClassifyIdSet.isEmpty()) {
      QFilter billtypeFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
      // The condition is added to the filter the caller passed in, and that same filter object is
      // then sent to the query.
      qFilter.and(billtypeFilter);
    }
  }

  /**
   * Unlike the other query parameters, the serialized custom filter is read from this page's own
   * cache rather than the parent's; a missing or empty value adds nothing.
   */
  private void setCustomFilter(QFilter qFilter) {
    String customFilterStr = this.getPageCache().get("customFilter");
    if (StringUtils.isNotEmpty(customFilterStr)) {
      QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
      LOG.info("customFilter:{}", customFilter);
      qFilter.and(customFilter);
    }
  }

  /** 设置 handleChart */
  private void setEchartData() {
    Chart customchart = this.getControl("handleChart");
    // Earlier data is cleared first because every redraw creates new axes and series.
    customchart.clearData();

    // 获取开始、结束时间
    DateRangeEdit dateRangeEdit = this.getControl("daterange");
    String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
    String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();
    Date startDate = this.getModel().getDataEntity().getDate(startDateFieldKey);
    Date endDate = this.getModel().getDataEntity().getDate(endDateFieldKey);
    // If either end of the range is missing, an empty chart is bound and no query runs.
    if (startDate == null || endDate == null) {
      // 当开始日期或者结束日期为空时，清空所有图形数据
      customchart.bindData(null);
      LOG.info("startDate:{}, endDate:{}", startDate, endDate);
      return;
    }

    // Turning off legend selection stops users from clicking the legend to hide a series.
    customchart.setLegendPropValue("selectedMode", false);
    customchart.setShowTooltip(true); // 支持页面hover显示提示框

    // Both series share this one category axis, whose labels are set only after the data has been
    // computed.
    Axis xAxis = customchart.createXAxis(null, AxisType.category);
    String unitType = this.getUnitType();

    // 依据开始、结束时间，计算相应的Echart数据
    Integer[] taskamountAvg;
    BigDecimal[] taskefficiencyAvg;
    List<String> xDimensions;

    if ("week".equals(unitType)) {
      // Week buckets are computed once and used both for the query and for the labels, so label i
      // lines up with value i of both arrays.
      List<WeekInfo> weekInfos = DateUtils.getWeekInfos(startDate, endDate);
      Tuple<Integer[], BigDecimal[]> tuple = getEchartDataWithWeek(weekInfos, startDate, endDate);
      taskamountAvg = tuple.item1;
      taskefficiencyAvg = tuple.item2;
      // Each label is the bucket's year and its week number within that year; for example, year Y
      // week 5 becomes Y年第5周.
      xDimensions =
          weekInfos.stream()
              .map(
                  weekInfo ->
                      ResManager.loadKDString(
                          "%1$s年第%2$s周",
                          "TaskNumAndTimeEffPlugin_0",
                          "ssc-hstc-formplugin",
                          weekInfo.getYear(),
                          weekInfo.getWeekSeqOfYear()))
              .collect(Collectors.toList());
    } else {
      List<MonthInfo> monthInfos = DateUtils.getMonthInfos(startDate, endDate);
      Tuple<Integer[], BigDecimal[]> tuple = getEchartDataWithMonth(monthInfos, startDate, endDate);
      taskamountAvg = tuple.item1;
      taskefficiencyAvg = tuple.item2;
      // Month labels follow the same pattern, so the third month of year Y reads Y年3月.
      xDimensions =
          monthInfos.stream()
              .map(
                  monthInfo ->
                      ResManager.loadKDString(
                          "%1$s年%2$s月",
                          "TaskNumAndTimeEffPlugin_1",
                          "ssc-hstc-formplugin",
                          monthInfo.getYear(),
                          monthInfo.getMonthSeqOfYear()))
              .collect(Collectors.toList());
    }

    xAxis.setCategorys(xDimensions);

    // 设置任务处理量Y轴左值
    setAmountYAxis(customchart, taskamountAvg);
    // 设置效率Y轴右值
    setEfficiencyYAxis(customchart, taskefficiencyAvg);

    // Binding happens after both Y axes exist, so the client receives the axes and series
    // together.
    customchart.bindData(null);
  }

  private Tuple<Integer[], BigDecimal[]> getEchartDataWithWeek(List<WeekInfo> weekInfos, Date startDate, Date endDate) {
    // If there are no buckets, zero-length arrays come back without a query, and the axis builders
    // then scale from a maximum of zero.
    int size = weekInfos.size();
    if (size == 0) {
      LOG.info("weekInfos.size()==0, startDate:{}, endDate:{}", startDate, endDate);
      return Tuple.create(new Integer[size], new BigDecimal[size]);
    }
    // The user comes from the request context, while the service center and the other flags come
    // from the parent page's cache.
    Long userId = RequestContext.getOrCreate().getCurrUserId();
    Long sscId = getSscId();
    // The filters are added in order: the base range and service center filter, then the bill
    // classification filter, then the custom filter.
    QFilter qFilterDone = TaskIndexDataService.getTaskefficiencyQFilter(startDate, endDate, sscId);
    setQFilterRealtime(qFilterDone);
    setCustomFilter(qFilterDone);
    LOG.info("getEchartDataWithWeek qFilter:{}", qFilterDone);
    List<Long> groupIdsSelected = getUserGroupIdsSelected();
    // Group ids are read just before the call; the monthly version reads the same value inline.
    return wbTaskNumAndTimeEffDomainService.queryDataWithWeek(weekInfos, qFilterDone, sscId, userId, ifShowLeaderHomePage(), groupIdsSelected, isSysAdminAndAllRight());
  }

  /**
   * This is the monthly counterpart of getEchartDataWithWeek; only the bucket type and the service
   * method differ.
   */
  private Tuple<Integer[], BigDecimal[]> getEchartDataWithMonth(List<MonthInfo> monthInfos, Date startDate, Date endDate) {
    int size = monthInfos.size();
    if (size == 0) {
      LOG.info("monthInfos.size()==0, startDate:{}, endDate:{}", startDate, endDate);
      return Tuple.create(new Integer[size], new BigDecimal[size]);
    }
    Long userId = RequestContext.getOrCreate().getCurrUserId();
    Long sscId = getSscId();
    QFilter qFilterDone = TaskIndexDataService.getTaskefficiencyQFilter(startDate, endDate, sscId);
    setQFilterRealtime(qFilterDone);
    setCustomFilter(qFilterDone);
    LOG.info("getEchartDataWithMonth qFilter:{}", qFilterDone);
    return wbTaskNumAndTimeEffDomainService.queryDataWithMonth(monthInfos, qFilterDone, sscId, userId, ifShowLeaderHomePage(), getUserGroupIdsSelected(), isSysAdminAndAllRight());
  }

  /** 设置任务处理量Y轴视图 */
  public void setAmountYAxisView(Axis taskAmountAxis, BarSeries barSeries) {
    // 设置任务处理量Y轴-单位
    String unitName = ResManager.loadKDString("单", "TaskNumAndTimeEffPlugin_2", "ssc-hstc-formplugin");
    // The name is placed at the end of the axis, left-aligned, with negative left padding that
    // pulls it toward the axis line.
    taskAmountAxis.setName(unitName);
    taskAmountAxis.setPropValue("nameLocation", "end");
    Map<String, Object> nameTextStyle = new HashMap<>();
    nameTextStyle.put("align", "left");
    nameTextStyle.put("padding", new Integer[] {0, 0, 0, -18});
    taskAmountAxis.setPropValue("nameTextStyle", nameTextStyle);

    // 设置任务处理量Y轴
    String amountName = ResManager.loadKDString("任务处理量", "TaskNumAndTimeEffPlugin_3", "ssc-hstc-formplugin");
    barSeries.setName(amountName);
    barSeries.setColor("#40A9FF");
    // The stack name matches the only bar series, so the bars are not stacked on anything.
    barSeries.setStack(amountName);
  }

  private void setAmountYAxis(Chart customchart, Integer[] dataArray) {
    // This axis is created before the efficiency axis in setEchartData, so it gets Y index 0, and
    // the bar series, which sets no index, plots against it.
    Axis taskAmountAxis = customchart.createYAxis(null, AxisType.value);
    BarSeries barSeries = customchart.createBarSeries(null);
    barSeries.setBarWidth("20%");
    barSeries.setColor("#40A9FF");
    barSeries.setData(dataArray);
    barSeries.getLabel().setShow(false);

    // The maximum count sets the scale, and an empty array counts as 0. For example, counts [3,
    // 12, 7] give 12, which is passed to getBaseYMaxValue.
    int currMaxValue = ObjectUtils.isEmpty(dataArray) ? 0 : Collections.max(Arrays.asList(dataArray));
    int yMaxValue = TaskIndexDataService.getBaseYMaxValue(currMaxValue);
    // Integer division splits the axis into five steps; a maximum of 50 gives a step of 10, and
    // any remainder is dropped.
    int interval = yMaxValue / 5;
    taskAmountAxis.setMax(yMaxValue);
    taskAmountAxis.setInterval(interval);
    Map<String, Object> axisTick = new HashMap<>();
    axisTick.put("interval", 0);
    axisTick.put("show", false);
    axisTick.put("alignWithLabel", true);
    taskAmountAxis.setPropValue("axisTick", axisTick);

    setLineColor(taskAmountAxis, "#40A9FF");
    taskAmountAxis.setPropValue("axisLine", axisTick);

    // Names and colors are applied last, after the data and scale are set.
    setAmountYAxisView(taskAmountAxis, barSeries);
  }

  /** 设置效率Y轴视图 */
  public void setEfficiencyYAxisView(Axis efficiencyAxis, LineSeries lineSeries) {

    // 设置效率Y轴-单位
    String unitName = ResManager.loadKDString("（小时/单）", "TaskNumAndTimeEffPlugin_4", "ssc-hstc-formplugin");
    // The right-axis name is right-aligned, with negative right padding, mirroring the left axis
    // name.
    efficiencyAxis.setName(unitName);
    Map<String, Object> nameTextStyle = new HashMap<>();
    nameTextStyle.put("align", "right");
    nameTextStyle.put("padding", new Integer[] {0, -26, 0, 0});
    efficiencyAxis.setPropValue("nameTextStyle", nameTextStyle);

    // 设置效率Y轴
    String efficiencyName = ResManager.loadKDString("任务处理时效", "TaskNumAndTimeEffPlugin_5", "ssc-hstc-formplugin");
    lineSeries.setName(efficiencyName);
    lineSeries.setLineColor("#FF991C");
    lineSeries.setItemColor("#FF991C");
  }

  private void setEfficiencyYAxis(Chart customchart, BigDecimal[] dataArray) {
    // Because this is the second Y axis created, it is index 1, which is the index the line series
    // selects below.
    Axis efficiencyAxis = customchart.createYAxis(null, AxisType.value);
    LineSeries lineSeries = customchart.createLineSeries(null);
    // 使用第二个Y轴（右轴）
    lineSeries.setYAxisIndex(1);
    lineSeries.setData(dataArray);

    // 基于dataArray目标数据的大小，设置y轴右轴的最大值及默认步长
    BigDecimal currMaxValue = ObjectUtils.isEmpty(dataArray) ? BigDecimal.ZERO : Collections.max(Arrays.asList(dataArray));
    BigDecimal yMaxValue = TaskIndexDataService.getBaseYMaxValue(currMaxValue);
    // The step uses float division, so fractional hour scales keep their precision; a maximum of
    // 2.5 gives a step of 0.5.
    float interval = yMaxValue.floatValue() / 5f;
    efficiencyAxis.setMax(yMaxValue);
    efficiencyAxis.setInterval(interval);
    Map<String, Object> axisTick = new HashMap<>();
    axisTick.put("alignWithLabel", true);
    efficiencyAxis.setPropValue("axisTick", axisTick);

    efficiencyAxis.setPropValue("axisLine", axisTick);
    setLineColor(efficiencyAxis, "#666666");

    setEfficiencyYAxisView(efficiencyAxis, lineSeries);
  }

  /**
   * This sets axisLine to a map of the form lineStyle → color, replacing any axisLine value set
   * before it.
   */
  private void setLineColor(Axis axix, String color) {
    Map<String, Object> axisLineMap = new HashMap<>();
    Map<String, Object> lineStyleMap = new HashMap<>();
    lineStyleMap.put("color", color);
    axisLineMap.put("lineStyle", lineStyleMap);
    axix.setPropValue("axisLine", axisLineMap);
  }
}
