/*
 * Drives a workbench card that shows task progress for a chosen date range as percentage and count
 * labels plus a pie chart. A tab picks the range type. For today, thisweek and thismonth the date
 * range field is filled from the domain service and locked. Any other tab leaves the field
 * editable, with the moment of the switch as the latest date. Every refresh goes through
 * queryAndShowTaskProcess, which reads the two dates from the model and builds a pending filter
 * and a history filter. It narrows both by user, bill classification and a page-cache custom
 * filter, then renders what the domain service returns.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.ArrayList;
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
import kd.bos.form.chart.ItemValue;
import kd.bos.form.chart.PieChart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.workbench.IWbTaskProAnalysisDomainService;
import kd.ssc.hstc.business.workbench.impl.WbTaskProAnalysisDomainServiceImpl;
import kd.ssc.hstc.common.workbench.entity.TaskProAnalysis;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;

public class WbTaskProAnalysisPlugin extends WbCardCommonPlugin implements TabSelectListener {
    private static final Log LOG = LogFactory.getLog(WbTaskProAnalysisPlugin.class);
    /**
     * Singleton from WbTaskProAnalysisDomainServiceImpl; it supplies both the default range for
     * each tab and the counts and percentages shown.
     */
    private final IWbTaskProAnalysisDomainService wbTaskProAnalysisDomainService;

    public WbTaskProAnalysisPlugin() {
        wbTaskProAnalysisDomainService = WbTaskProAnalysisDomainServiceImpl.getInstance();
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = this.getControl("tabdaterangetype");
        // Tab switches reach tabSelected only through this registration.
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // Seeds the start and end dates for the tab that is current on creation; without them
        // queryAndShowTaskProcess returns without querying.
        setDatarangeValue();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        this.setEnableDaterange();
        this.queryAndShowTaskProcess();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Any property change, such as the user editing the date range, reruns the whole query.
        queryAndShowTaskProcess();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String unitType = this.getUnitType();
        this.setEnableDaterange();
        this.setDatarangeValue();

        // setDatarangeValue writes the dates through ControlUtil.setValueNoChangedEvent, so the
        // fixed ranges query here explicitly; any other tab waits for a date edit, which then
        // arrives through propertyChanged.
        if ("today".equals(unitType) || "thisweek".equals(unitType)
                || "thismonth".equals(unitType)) {
            this.queryAndShowTaskProcess();
        }
    }

    private void setEnableDaterange() {
        Tab tab = this.getControl("tabdaterangetype");
        String currentTab = tab.getCurrentTab();
        // Enabled only when the current tab is none of the three fixed keys: thismonth disables
        // the field, any other key enables it.
        this.getView().setEnable(!"today".equals(currentTab)
                        && !"thisweek".equals(currentTab)
                        && !"thismonth".equals(currentTab),
                "daterange");
    }


    private void setDatarangeValue() {
        String currentTab = this.getUnitType();

        DateRangeEdit dateRangeEdit = this.getControl("daterange");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();

        // The tuple is dereferenced directly, so the service must return one for every tab key;
        // item1 becomes the start date and item2 the end date.
        Tuple<Date, Date> datarangeValue = wbTaskProAnalysisDomainService.getDatarangeValue(currentTab);
        Date startDate = datarangeValue.item1;
        Date endDate = datarangeValue.item2;

        ControlUtil.setValueNoChangedEvent(this.getView(), startDateFieldKey, startDate);
        ControlUtil.setValueNoChangedEvent(this.getView(), endDateFieldKey, endDate);

        if (!"today".equals(currentTab)
                && !"thisweek".equals(currentTab)
                && !"thismonth".equals(currentTab)) {
            // For editable ranges the picker is capped at the time of this call, so future days
            // cannot be chosen.
            dateRangeEdit.setMaxDate(new Date());
        }
        // Refreshes the control so the silently set values and the cap reach the client.
        this.getView().updateView("daterange");
    }

    private String getUnitType() {
        Tab tab = this.getControl("tabdaterangetype");
        return tab.getCurrentTab();
    }


    /**
     * Adds the serialized filter stored under customFilter in the page cache to both filters in
     * place; a missing or empty entry leaves them unchanged, and the same parsed QFilter is shared
     * by both.
     */
    private void setCustomFilter(QFilter qFilterWait, QFilter qFilterDone) {
        // 自定义过滤条件
        String customFilterStr = this.getPageCache().get("customFilter");
        if (StringUtils.isNotEmpty(customFilterStr)) {
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}", customFilter);
            qFilterWait.and(customFilter);
            qFilterDone.and(customFilter);
        }
    }

    // 查询任务数量并显示
    private void queryAndShowTaskProcess() {
        DateRangeEdit dateRangeEdit = this.getControl("daterange");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();

        Date startDate = this.getModel().getDataEntity().getDate(startDateFieldKey);
        Date endDate = this.getModel().getDataEntity().getDate(endDateFieldKey);
        // If either date is missing, for example after the user clears the range, nothing is
        // queried and the labels and chart keep their last values.
        if (startDate == null || endDate == null) {
            return;
        }

        long sscid = this.getSscId();
        //获取历史数据查询条件
        QFilter qFilterDone = TaskIndexDataService.getTaskHistoryQFilter(sscid, startDate, endDate);
        //获取待办数据查询条件
        QFilter qFilterWait = TaskIndexDataService.getTaskQFilter(sscid);
        //是否领导
        boolean isShowForLeader = ifShowLeaderHomePage();
        // Group selection only applies to leaders; everyone else passes an empty list.
        List<Long> usergroupIds = isShowForLeader ? getUserGroupIdsSelected() : new ArrayList<>(0);

        QFilter qFilterUser = TaskIndexDataService.getInstance().getUserQFilter(sscid, usergroupIds, isShowForLeader,
                this.isSysAdminAndAllRight());
        // A null user filter leaves both queries unrestricted by user.
        if (qFilterUser != null) {
            qFilterDone.and(qFilterUser);
            qFilterWait.and(qFilterUser);
        }

        // Only the history filter received the dates from getTaskHistoryQFilter, so the pending
        // filter gets its window here: createtime for leaders, receivetime for others. The window
        // is half-open on whole days, start of day S up to but excluding the start of day E+1, so
        // all of the end day is included whatever time endDate carries.
        if (isShowForLeader) {
            qFilterWait
                    .and(new QFilter("createtime", ">=", DateUtils.truncateDate(startDate)).and(
                            new QFilter("createtime", "<", DateUtils.truncateDate(DateUtils.addDay(endDate, 1)))));
        } else {
            qFilterWait.and(new QFilter("receivetime", ">=", DateUtils.truncateDate(startDate)).and(
                    new QFilter("receivetime", "<", DateUtils.truncateDate(DateUtils.addDay(endDate, 1)))));
        }

        Set<Long> taskbillClassifyIdSet = this.getTaskbillclassifyIdSet();
        // An empty classification set means no bill type restriction; otherwise one billtype.group
        // filter narrows both queries.
        if (!taskbillClassifyIdSet.isEmpty()) {
            QFilter billtypeFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
            qFilterWait.and(billtypeFilter);
            qFilterDone.and(billtypeFilter);
        }

        setCustomFilter(qFilterWait, qFilterDone);

        LOG.info("queryAndShowTaskProcess qFilterWait:{}", qFilterWait);
        LOG.info("queryAndShowTaskProcess qFilterDone:{}", qFilterDone);

        TaskProAnalysis taskProAnalysis = wbTaskProAnalysisDomainService.queryData(qFilterWait, qFilterDone);
        // Ratios are shown with a percent sign and counts as plain text, straight from the
        // TaskProAnalysis getters.
        ControlUtil.setLabelText(this.getView(), "lblratiowaitassign", taskProAnalysis.getPercentWaitAssign() + "%");
        ControlUtil.setLabelText(this.getView(), "lblratiowaitdeal", taskProAnalysis.getPercentWaitDeal() + "%");
        ControlUtil.setLabelText(this.getView(), "lblratiodone", taskProAnalysis.getPercentDone() + "%");
        ControlUtil.setLabelText(this.getView(), "lblcountwaitassign", taskProAnalysis.getCountWaitAssign() + "");
        ControlUtil.setLabelText(this.getView(), "lblcountwaitdeal", taskProAnalysis.getCountWaitDeal() + "");
        ControlUtil.setLabelText(this.getView(), "lblcountdone", taskProAnalysis.getCountDone() + "");

        List<ItemValue> itemValues = new ArrayList<>(4);
        // Only leaders get the pending-assignment slice. For others the flexwaitassign panel is
        // hidden and the chart has two slices, so the in-slice percentages are shares of
        // processing plus done only.
        if (isShowForLeader) {
            itemValues.add(new ItemValue(ResManager.loadKDString("待分配", "WbTaskProAnalysisPlugin_0", "ssc-hstc-formplugin", new Object[0]), taskProAnalysis.getCountWaitAssign(), "#45cdff"));
        } else {
            this.getView().setVisible(false, "flexwaitassign");
        }
        itemValues.add(new ItemValue(ResManager.loadKDString("处理中", "WbTaskProAnalysisPlugin_1", "ssc-hstc-formplugin", new Object[0]), taskProAnalysis.getCountWaitDeal(), "#40A9FF"));
        itemValues.add(new ItemValue(ResManager.loadKDString("已完成", "WbTaskProAnalysisPlugin_2", "ssc-hstc-formplugin", new Object[0]), taskProAnalysis.getCountDone(), "#45DAD1"));

        this.setPieChart(itemValues.toArray(new ItemValue[0]));
    }

    // 填充饼图
    private void setPieChart(ItemValue[] itemValues) {
        PieChart pieChart = this.getControl("piechartap");
        // Cleared first so a rerun replaces the previous series.
        pieChart.clearData();
        pieChart.setShowTooltip(true);
        PieSeries pieSeries = pieChart.createSeries(
                ResManager.loadKDString("任务进度", "WbTaskProAnalysisPlugin_3", "ssc-hstc-formplugin", new Object[0]));
        pieSeries.setCenter("50%", "50%");

        Map<String, Object> labelmap = new HashMap<>();
        labelmap.put("show", true);
        labelmap.put("position", "inside");
        labelmap.put("formatter", "{d}%");
        labelmap.put("fontSize", "12");
        // Label, labelLine and itemStyle are passed as raw property maps: each slice shows its
        // percentage inside itself, with no leader lines and no borders.
        pieSeries.setPropValue("label", labelmap);

        pieSeries.setPropValue("labelLine", Collections.singletonMap("show", false));
        pieSeries.setPropValue("itemStyle", Collections.singletonMap("borderWidth", 0));

        pieSeries.setData(itemValues);

        // Inner radius 50% and outer radius 90% draw a ring rather than a full disc, centred by
        // setCenter above.
        pieSeries.setRadius("50%", "90%");
        // Sends the series built above to the client.
        pieChart.bindData(null);
    }


}
