/*
 * Shows, for tasks currently in the processing pool, how many are overdue, about to be overdue and
 * not overdue, as percentage labels, count labels and a pie chart. Binding, tab selection and any
 * field change all run queryAndShowOverdueRatio. It builds one QFilter from the service centre,
 * the user scope, the processing pool, task bill classes and an optional cached custom filter, and
 * passes it to the overdue ratio domain service. The returned TaskOverdueRatio supplies every
 * number the card shows.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.workbench.IWbTaskOverdueRatioDomainService;
import kd.ssc.hstc.business.workbench.impl.WbTaskOverdueRatioDomainServiceImpl;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.workbench.entity.TaskOverdueRatio;
import kd.ssc.hstc.util.ControlUtil;

/**
 * 任务占比插件(已超期、即将超期、未超期）
 */
public class WbTaskOverdueRatioPlugin extends WbCardCommonPlugin implements TabSelectListener {

    private final static Log LOG = LogFactory.getLog(WbTaskOverdueRatioPlugin.class);
    private final IWbTaskOverdueRatioDomainService wbTaskOverdueRatioDomainService = WbTaskOverdueRatioDomainServiceImpl.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {

        super.registerListener(eventObject);
        Tab tab = this.getControl("tab");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {

        super.afterCreateNewData(eventObject);

    }

    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);
        this.queryAndShowOverdueRatio();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

        this.queryAndShowOverdueRatio();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        super.propertyChanged(e);
        // Any property change, whatever its name, redraws the card after the base class has
        // handled it.
        this.queryAndShowOverdueRatio();
    }

    private void setCustomFilter(QFilter qFilter){

        String customFilterStr = this.getPageCache().get("customFilter");
        if (StringUtils.isNotEmpty(customFilterStr)) {
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}", customFilter);
            qFilter.and(customFilter);
        }
    }

    /**
     * 查询数据并显示任务占比
     */
    private void queryAndShowOverdueRatio() {

        long sscid = this.getSscId();
        // 当前处理任务
        QFilter qFilterWait = TaskIndexDataService.getTaskQFilter(sscid);
        // 小组用户
        final boolean isShowForLeader = this.ifShowLeaderHomePage();
        // Group ids are read only in the leader view; otherwise an empty list is passed and the
        // user scope is left to getUserQFilter.
        List<Long> usergroupIds = isShowForLeader ? this.getUserGroupIdsSelected() : new ArrayList<>(0);
        QFilter qFilterUser = TaskIndexDataService.getInstance().getUserQFilter(sscid,
                usergroupIds,
                isShowForLeader,
                this.isSysAdminAndAllRight());
        // 用户过滤
        if (qFilterUser != null) {
            // A null user filter adds no restriction, so the counts cover every user the other
            // conditions allow.
            qFilterWait.and(qFilterUser);
        }
        // 处理中
        qFilterWait.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()));
        // 任务类型
        Set<Long> taskbillClassifyIdSet = this.getTaskbillclassifyIdSet();
        // An empty class set means all task bill classes are counted.
        if (!taskbillClassifyIdSet.isEmpty()) {
            QFilter billtypeFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
            qFilterWait.and(billtypeFilter);
        }

        // The cached custom filter is ANDed last, after the fixed conditions, and is skipped when
        // the cache holds nothing.
        this.setCustomFilter(qFilterWait);

        LOG.info("queryAndShowOverdueRatio qFilterWait:{}", qFilterWait);

        TaskOverdueRatio taskOverdueRatio = this.wbTaskOverdueRatioDomainService.queryData(qFilterWait);

        // Percentages and counts come straight from the service; the labels only append a percent
        // sign or convert to text.
        ControlUtil.setLabelText(this.getView(), "lblratioovered", taskOverdueRatio.getPercentOvered() + "%");
        ControlUtil.setLabelText(this.getView(), "lblratiotoover", taskOverdueRatio.getPercentToOver() + "%");
        ControlUtil.setLabelText(this.getView(), "lblrationoover", taskOverdueRatio.getPercentNoOver() + "%");

        ControlUtil.setLabelText(this.getView(), "lblcountovered", taskOverdueRatio.getCountOvered() + "");
        ControlUtil.setLabelText(this.getView(), "lblcounttoover", taskOverdueRatio.getCountToOver() + "");
        ControlUtil.setLabelText(this.getView(), "lblcountnoover", taskOverdueRatio.getCountNoOver() + "");

        // Items are added in the same overdue, soon overdue, not overdue order as the labels, each
        // with a fixed colour.
        List<ItemValue> itemValues = new ArrayList<>(4);
        itemValues.add(new ItemValue(ResManager.loadKDString("已超期", "WbTaskOverdueRatioPlugin_0", "ssc-hstc-formplugin"), taskOverdueRatio.getCountOvered(), "#F57582"));
        itemValues.add(new ItemValue(ResManager.loadKDString("即将超期", "WbTaskOverdueRatioPlugin_1", "ssc-hstc-formplugin"), taskOverdueRatio.getCountToOver(), "#FBC53D"));
        itemValues.add(new ItemValue(ResManager.loadKDString("未超期", "WbTaskOverdueRatioPlugin_2", "ssc-hstc-formplugin"), taskOverdueRatio.getCountNoOver(), "#40A9FF"));

        this.setPieChart(itemValues.toArray(new ItemValue[0]));
    }

    /**
     * 设置饼图
     *
     * @param itemValues
     */
    private void setPieChart(ItemValue[] itemValues) {

        final PieChart pieChart = this.getControl("piechartap");
        // Old data is cleared before a new series is created, since every refresh rebuilds the
        // chart from scratch.
        pieChart.clearData();
        pieChart.setShowTooltip(true);

        PieSeries pieSeries = pieChart.createSeries(ResManager.loadKDString("任务占比", "WbTaskOverdueRatioPlugin_3", "ssc-hstc-formplugin"));
        pieSeries.setCenter("50%", "50%");

        // Slice labels sit inside the slices and show each slice's percentage share through the
        // {d} placeholder rather than the raw count.
        final Map<String, Object> labelmap = new HashMap<>();
        labelmap.put("show", true);
        labelmap.put("position", "inside");
        labelmap.put("formatter", "{d}%");
        pieSeries.setPropValue("label", labelmap);

        pieSeries.setPropValue("labelLine", Collections.singletonMap("show", false));
        pieSeries.setPropValue("itemStyle", Collections.singletonMap("borderWidth", 0));
        pieSeries.setData(itemValues);
        // An inner radius of 50% and an outer radius of 90% draw a ring rather than a solid pie.
        pieSeries.setRadius("50%", "90%");

        pieChart.bindData(null);
    }
}
