/*
 * Drives a workbench card that ranks up to five task types by handling time over a date range. The
 * current key of the "tab" control decides the range: for today, thisweek and thismonth the domain
 * service supplies the dates and the daterange picker is locked, while any other tab unlocks the
 * picker and caps it at the present moment. loadAndSetTopInfo reads both dates back from the
 * model, builds a task-history filter from the service center, user groups, bill classifications
 * and a page-cached custom filter, queries the ranking and fills five progress-bar slots. It runs
 * on every bind, on tab switches to the fixed periods, and on every property change.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Tab;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.workbench.IWbCostTimeTopDomainService;
import kd.ssc.hstc.business.workbench.impl.WbCostTimeTopDomainServiceImpl;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 处理时长排行榜<br/>
 * 用于显示处理时长排名前5的任务类型<br/>
 */
public class WbCostTimeTopPlugin extends WbCardCommonPlugin implements TabSelectListener {

    private static final Log LOG = LogFactory.getLog(WbCostTimeTopPlugin.class);

    /**
     * One domain service supplies both the date range for a tab key and the ranked rows for a
     * filter.
     */
    private final IWbCostTimeTopDomainService wbCostTimeTopDomainService = WbCostTimeTopDomainServiceImpl.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl("tab");
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new card starts with the range that belongs to whichever tab is current when it opens.
        setDatarangeValue();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // On every bind the picker lock and the ranking are rebuilt from the dates already stored
        // in the model; the range is not recomputed from the tab here.
        setEnableDaterange();
        loadAndSetTopInfo();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String unitType = getUnitType();
        setEnableDaterange();
        // The range is written before the reload check so that loadAndSetTopInfo reads the new
        // dates from the model; other tabs get the new range and picker state but no reload here.
        setDatarangeValue();
        // 当日、本周、本月，有日期时联动刷新
        if ("today".equals(unitType)
                || "thisweek".equals(unitType)
                || "thismonth".equals(unitType))
            loadAndSetTopInfo();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Any property change, not only a change to the two date fields, triggers a full requery.
        loadAndSetTopInfo();
    }

    private String getUnitType() {
        Tab tab = this.getControl("tab");
        return tab.getCurrentTab();
    }

    /**
     * 控制时间选择控件的有效无效
     */
    private void setEnableDaterange() {
        String currentTab = getUnitType();
        // 当日不可手动修改开始和结束日期，选择本周或本月也不能
        this.getView().setEnable(!"today".equals(currentTab)
                && !"thisweek".equals(currentTab)
                && !"thismonth".equals(currentTab), "daterange");
    }

    private void setDatarangeValue() {
        String currentTab = getUnitType();
        DateRangeEdit dateRangeEdit = this.getControl("daterange");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();
        // item1 is taken as the start date and item2 as the end date for the given tab key.
        Tuple<Date, Date> datarangeValue =wbCostTimeTopDomainService.getDatarangeValue(currentTab);
        Date startDate = datarangeValue.item1;
        Date endDate = datarangeValue.item2;
        ControlUtil.setValueNoChangedEvent(getView(), startDateFieldKey, startDate);
        ControlUtil.setValueNoChangedEvent(getView(), endDateFieldKey, endDate);
        if (!"today".equals(currentTab)
                && !"thisweek".equals(currentTab)
                && !"thismonth".equals(currentTab)) {
            // Only tabs with an editable range get a maximum date, which is the moment this method
            // runs.
            dateRangeEdit.setMaxDate(new Date());
        }
        getView().updateView("daterange");
    }

    /**
     * 将页面缓存中的自定义过滤条件追加到过滤参数
     *
     * @param qFilterDone 原过滤参数
     */
    private void setCustomFilter(QFilter qFilterDone) {
        // The custom filter is kept in the page cache as a serialized QFilter string; a missing or
        // empty entry leaves qFilterDone unchanged.
        String customFilterStr = getPageCache().get("customFilter");

        if (StringUtils.isNotEmpty(customFilterStr)) {
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}", customFilter);
            // The return value of and is discarded, so this relies on and extending qFilterDone in
            // place.
            qFilterDone.and(customFilter);
        }
    }

    /**
     * 按所选日期范围查询处理时长排行并刷新显示
     */
    private void loadAndSetTopInfo() {
        DateRangeEdit dateRangeEdit = this.getControl("daterange");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();
        Date startDate = this.getModel().getDataEntity().getDate(startDateFieldKey);
        Date endDate = this.getModel().getDataEntity().getDate(endDateFieldKey);
        // If either date is missing, nothing is queried and the slots keep whatever they showed
        // before.
        if (startDate != null && endDate != null) {
            long sscid = getSscId();
            QFilter qFilterDone = TaskIndexDataService.getTaskHistoryQFilter(sscid, startDate, endDate);
            //管理员所看的业务看板需要对单据数据过滤
            boolean isShowForLeader = ifShowLeaderHomePage();
            // Only the leader view narrows by selected user groups; everyone else passes an empty
            // list.
            List<Long> userGroupIds = isShowForLeader ? this.getUserGroupIdsSelected() : new ArrayList<>(0);
            QFilter userQFilter = TaskIndexDataService.getInstance().getUserQFilter(sscid, userGroupIds, isShowForLeader,isSysAdminAndAllRight());
            // A null user filter means no user restriction is added.
            if (userQFilter != null) {
                qFilterDone.and(userQFilter);
            }
            //业务分类勾选情况
            Set<Long> taskbillclassifyIdSet = getTaskbillclassifyIdSet();
            // An empty classification set adds no billtype.group restriction, so all
            // classifications count.
            if (!taskbillclassifyIdSet.isEmpty()) {
                QFilter taskbillclassifyFilter = new QFilter("billtype.group", "in", taskbillclassifyIdSet);
                qFilterDone.and(taskbillclassifyFilter);
            }
            setCustomFilter(qFilterDone);
            LOG.info("loadAndSetTopInfo qFilterDone:{}", qFilterDone);

            boolean showLeaderHomePage = this.ifShowLeaderHomePage();
            Tuple<String, BigDecimal>[] itemArr = wbCostTimeTopDomainService.queryData(qFilterDone,showLeaderHomePage);

            // An empty result hides all five slots and shows the no-data panel, and the return
            // skips Collections.max, which throws on an empty list.
            if (ObjectUtils.isEmpty(itemArr)) {
                for (int i = 1; i <= 5; i++) {
                    this.getView().setVisible(false, "flextop" + i);
                }
                this.getView().setVisible(true, "flexnodata");
                return;
            } else {
                this.getView().setVisible(false, "flexnodata");
            }
            // The maximum is taken over every returned row, including rows past the fifth, and the
            // bar scale is derived from it.
            BigDecimal currentMaxValue = Collections.max(Stream.of(itemArr).map(x -> x.item2).collect(Collectors.toList()));
            BigDecimal baseYMaxValue = TaskIndexDataService.getBaseYMaxValue(currentMaxValue);
            int i = 1;
            for (; i <= itemArr.length && i <= 5; i++) {
                String totalTimeStr = itemArr[i - 1].item2.setScale(2, RoundingMode.HALF_UP).toString();
                // The ratio is rounded to two decimals before scaling, so bars move in whole
                // percents: 3.456 against a base of 10 gives 0.35, then 35.00, then 35.
                int thisPercent = itemArr[i - 1].item2.divide(baseYMaxValue, 2, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).intValue();
                ProgressBar progressBar = this.getView().getControl("progressbar" + i);
                progressBar.setPercent(thisPercent, totalTimeStr);
                ControlUtil.setLabelText(this.getView(), "tasktype" + i, itemArr[i - 1].item1);
                ControlUtil.setLabelText(this.getView(), "lblcosttime" + i, totalTimeStr);
                this.getView().setVisible(true, "flextop" + i);
            }
            // i carries over from the loop above: with three rows, slots 1 to 3 are filled and
            // slots 4 and 5 are hidden here.
            for (; i <= 5; i++) {
                this.getView().setVisible(false, "flextop" + i);
            }
        }
    }

}
