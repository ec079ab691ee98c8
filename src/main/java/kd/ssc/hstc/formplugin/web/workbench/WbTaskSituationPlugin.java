/*
 * Drives a workbench card that shows the current user's task figures (received count, done count
 * and efficiency) for a chosen date range, each compared with a comparison range returned by the
 * domain service and ranked against the other users in scope. Listeners for the date-range tab and
 * both user-group pickers are registered first. New data then seeds the groups and dates, binding
 * triggers the first load, and tab or field changes reload. Every load goes through
 * queryAndShowData, which builds a pending-task filter and a completed-task filter, narrows both
 * the same way, asks the service for a per-user map and hands that one map to the three show
 * methods. State is shared through the model fields usergroup, usergroups and the daterange
 * start/end keys, the tabdaterangetype tab and the page cache entry customFilter.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.business.task.UserGroupService;
import kd.ssc.hstc.business.workbench.IWbTaskSituationDomainService;
import kd.ssc.hstc.business.workbench.impl.WbTaskSituationDomainServiceImpl;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.workbench.entity.UserTaskSituaton;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * @project: 任务态势表单插件
 */
public class WbTaskSituationPlugin extends WbCardCommonPlugin implements TabSelectListener, BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(WbTaskSituationPlugin.class);

    /**
     * Single service instance used both for the date-range calculations and for the data query;
     * every method below reaches the service through this field.
     */
    private final IWbTaskSituationDomainService wbTaskSituationDomainService = WbTaskSituationDomainServiceImpl.getInstance();

    /**
     * Subscribes this plugin to tab switches on tabdaterangetype and to the pre-open event of both
     * the single and the multi user-group pickers, so tabSelected and beforeF7Select get called.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = getControl("tabdaterangetype");
        tab.addTabSelectListener(this);

        // 添加点击用户组F7监听
        BasedataEdit usergroupEdit = (BasedataEdit) this.getView().getControl("usergroup");
        usergroupEdit.addBeforeF7SelectListener(this);

        BasedataEdit usergroupsEdit = (BasedataEdit) this.getView().getControl("usergroups");
        usergroupsEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Seeds a new card: when UserGroupService returns the current user's groups in this SSC, the
     * first id goes into the single group field and the whole list into the multi group field; on
     * null neither field is touched here. The date range is filled last, from whatever tab is
     * current.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // 默认选中当前用户所在的第一个用户组，并设置日期区间
        List<Long> userGroupIds = UserGroupService.getUsergroupIds(getSscId(), RequestContext.getOrCreate().getCurrUserId());
        if (userGroupIds != null) {
            getModel().setValue("usergroup", userGroupIds.get(0));
            getModel().setValue("usergroups", userGroupIds.toArray());
        }
        setDatarangeValue();

    }

    /**
     * Sets the date field's editable state for the current tab and then loads once;
     * queryAndShowData returns early if either date is still empty.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        setEnableDaterange();
        // 首次数据刷新
        queryAndShowData();
    }

    /**
     * The preset tabs today, thisweek and thismonth get ranges computed by the service, so the
     * date field is locked for them and editable on every other tab.
     */
    private void setEnableDaterange() {
        Tab tab = getControl("tabdaterangetype");
        String currentTab = tab.getCurrentTab();
        getView().setEnable(!"today".equals(currentTab) && !"thisweek".equals(currentTab) && !"thismonth".equals(currentTab), new String[]{"daterange"});
    }

    /**
     * setDatarangeValue writes the dates without change events, so propertyChanged does not fire
     * here. Preset tabs therefore reload explicitly, while other tabs only reset the range and
     * wait for the user to edit the dates, whose change reaches propertyChanged.
     */
    public void tabSelected(TabSelectEvent evt) {
        String unitType = getUnitType();
        setEnableDaterange();
        setDatarangeValue();
        if ("today".equals(unitType) || "thisweek".equals(unitType) || "thismonth".equals(unitType)) {
            queryAndShowData();
        }
    }

    /**
     * 根据当前页签设置日期区间，非本日、本周、本月时限制日期控件的最大值。
     */
    private void setDatarangeValue() {
        String currentTab = getUnitType();
        DateRangeEdit dateRangeEdit = getControl("daterange");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();
        // The service turns the tab key into a start and end date; item1 is the start and item2
        // the end.
        Tuple<Date, Date> datarangeValue = wbTaskSituationDomainService.getDatarangeValue(currentTab);
        Date startDate = datarangeValue.item1;
        Date endDate = datarangeValue.item2;
        // Written without change events so that filling the dates does not run propertyChanged and
        // a second query; the caller decides whether to reload.
        ControlUtil.setValueNoChangedEvent(getView(), startDateFieldKey, startDate);
        ControlUtil.setValueNoChangedEvent(getView(), endDateFieldKey, endDate);
        // 日期不能超过当前
        if (!"today".equals(currentTab) && !"thisweek".equals(currentTab) && !"thismonth".equals(currentTab)) {
            // Only custom tabs get today as the upper bound of the picker, because the preset tabs
            // are locked anyway.
            dateRangeEdit.setMaxDate(new Date());
        }
        // Pushes the silently set values and the max date to the client.
        getView().updateView("daterange");
    }

    /**
     * Both pickers list only enabled groups whose createorg is the current SSC and whose member
     * entry contains the current user. The same filter is built for both fields.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        // 用户组过滤-只显示有权限的用户组
        if ("usergroup".equals(name) || "usergroups".equals(name)) {
            QFilter qFilter = new QFilter("createorg", "=", getSscId());
            // 组成员取当前用户，因为有权限
            qFilter.and(new QFilter("entryentity.userfield", "=", RequestContext.getOrCreate().getCurrUserId()));
            qFilter.and("enable", "=", "1");
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            // 多选时-用户组分界面显示时要把全局信息传进去
            if ("usergroups".equals(name)) {
                // The multi-select picker opens its own form, which receives the SSC id as a
                // string custom parameter.
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("sscId", String.valueOf(getSscId()));
            }
        }
    }

    /**
     * Any change reloads the card, except clearing usergroups. In that case the old value is put
     * back and the method returns without querying.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // 用户组被清空时恢复原值
        if ("usergroups".equals(name)) {
            // Only the first change-set row is inspected.
            Object newValue = args.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isEmpty(newValue)) {
                // beginInit/endInit wrap the restore so that writing the old value back is not
                // handled as a fresh user change.
                getModel().beginInit();
                getModel().setValue("usergroups", args.getChangeSet()[0].getOldValue());
                getModel().endInit();
                return;
            }
        }
        queryAndShowData();
    }

    /**
     * Returns the key of the selected date-range tab; today, thisweek and thismonth are the preset
     * keys, and any other key means a custom range.
     */
    private String getUnitType() {
        Tab tab = getControl("tabdaterangetype");
        return tab.getCurrentTab();
    }

    /**
     * 获取当前卡片页面设置的用户组id
     *
     * @return 返回用户组id
     */
    public List<Long> getCurrCardUsergroupIds() {
        // 如果是领导，就尝试读取用户框的用户组
        if (ifShowLeaderHomePage()) {
            // Leaders get the groups chosen in their own selector rather than this card's field.
            return getUserGroupIdsSelected();
        }
        // 非领导，用户组控件不可见时取全局信息的，否则取界面上的
        Control usergroupCtl = getControl("usergroups");
        // A hidden group field means the card follows getUserGroupIdSet; the set is copied into a
        // new list.
        if (usergroupCtl.isInvisible()) {
            return new ArrayList<>(getUserGroupIdSet());
        }
        // Reads the multi-select rows, where each row's referenced group sits under fbasedataid. A
        // row whose reference is null contributes 0 instead of being dropped, and a null
        // collection yields an empty list.
        DynamicObjectCollection usergroups = getModel().getDataEntity().getDynamicObjectCollection("usergroups");
        return usergroups == null ? new ArrayList<>(0) : usergroups.stream().map(dy -> {
            DynamicObject usergroup = dy.getDynamicObject("fbasedataid");
            return usergroup == null ? 0L : usergroup.getLong("id");
        }).collect(Collectors.toList());
    }

    /**
     * Applies the serialized QFilter kept in the page cache under customFilter to both queries, so
     * pending and completed tasks are narrowed alike; an empty or absent entry leaves both filters
     * unchanged.
     */
    private void setCustomFilter(QFilter qFilterWait, QFilter qFilterDone) {
        String customFilterStr = getPageCache().get("customFilter");
        if (StringUtils.isNotEmpty(customFilterStr)) {
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}", customFilter);
            qFilterDone.and(customFilter);
            qFilterWait.and(customFilter);
        }
    }

    /**
     * 获取 日期区间以及对比的日期区间(当前页面日期控件)
     *
     * @return 日期区间元组
     */
    private Tuple<Date, Date> getChainDatarangeValue(Date currStartDate, Date currEndDate) {
        String currentTab = getUnitType();
        return wbTaskSituationDomainService.getChainDatarangeValue(currentTab, currStartDate, currEndDate);
    }

    /**
     * Single reload path: reads the date range, derives the comparison range, builds and narrows
     * the two task filters, queries once and refreshes all three indicator blocks.
     */
    private void queryAndShowData() {
        DateRangeEdit dateRangeEdit = getControl("daterange");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();
        Date currStartDate = getModel().getDataEntity().getDate(startDateFieldKey);
        Date currEndDate = getModel().getDataEntity().getDate(endDateFieldKey);
        // With either date missing nothing is queried, and the labels keep their previous text.
        if (currStartDate == null || currEndDate == null) {
            return;
        }
        // Both ends are cut to the start of their day before being passed to the service and the
        // query.
        currStartDate = DateUtils.truncateDate(currStartDate);
        currEndDate = DateUtils.truncateDate(currEndDate);

        // The end is shifted one day only inside the log message; currEndDate itself is unchanged.
        LOG.info("queryAndShowData currDateRangeTuple:{},{}", currStartDate, DateUtils.addDay(currEndDate, 1));
        // 获取 日期区间以及对比的日期区间
        Tuple<Date, Date> dateRangeTuple = getChainDatarangeValue(currStartDate, currEndDate);
        // item1 and item2 are the start and end of the comparison range.
        Date lastStartDate = dateRangeTuple.item1;
        Date lastEndDate = dateRangeTuple.item2;
        LOG.info("queryAndShowData dateRangeTuple:{},{}", lastStartDate, lastEndDate);

        // The completed-task filter below spans from the comparison start to the current end, so
        // one query covers both ranges. queryData later receives currStartDate and the comparison
        // bounds alongside it.
        long sscid = getSscId();

        // 获取查询对象（任务状态为完成）
        QFilter qFilterDone = TaskIndexDataService.getTaskHistoryQFilter(sscid, lastStartDate, currEndDate);

        // 获取查询对象-待办任务
        QFilter qFilterWait = TaskIndexDataService.getTaskQFilter(sscid);
        // Pending tasks are limited to the processing pool, and their filter carries no date
        // range.
        qFilterWait.and(new QFilter("pooltype", "=", TaskPoolTypeEnum.PROCESSING.getValue()));

        // 获取当前卡片的用户组
        List<Long> usergroupIds = getCurrCardUsergroupIds();
        // 是否显示领导看板
        boolean ifShowForLeader = ifShowLeaderHomePage();

        // 获取用户过滤（获取参与任务分配的用户）
        List<Long> userIdList = new ArrayList<>(16);
        // userIdList is passed in empty. If it comes back non-empty, it becomes the head count for
        // ranking; otherwise the show methods count the users in the result map. The returned user
        // filter is and-ed into both queries.
        QFilter qFilterUser = TaskIndexDataService.getInstance().getUserQFilter(sscid, usergroupIds, ifShowForLeader, isSysAdminAndAllRight(), userIdList);
        qFilterDone.and(qFilterUser);
        qFilterWait.and(qFilterUser);

        // 过滤单据类型分组
        Set<Long> taskbillClassifyIdSet = getTaskbillclassifyIdSet();
        // An empty classification set means no bill-type restriction.
        if (!taskbillClassifyIdSet.isEmpty()) {
            QFilter billtypeFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
            qFilterWait.and(billtypeFilter);
            qFilterDone.and(billtypeFilter);

        }

        // 处理自定义过滤组件的过滤条件
        setCustomFilter(qFilterWait, qFilterDone);
        LOG.info("queryAndShowData qFilterWait:{}", qFilterWait);
        LOG.info("queryAndShowData qFilterDone:{}", qFilterDone);

        // The result is keyed by user id. The three show methods read the same map and look up the
        // current user in it.
        Map<Long, UserTaskSituaton> userTaskSituatonMap = wbTaskSituationDomainService.queryData(qFilterWait, qFilterDone, currStartDate, lastStartDate, lastEndDate);
        // 收单态势
        showReceiveSituation(userTaskSituatonMap, userIdList);

        // 处理态势
        showDoneSituation(userTaskSituatonMap, userIdList);

        // 单位效能态势
        showEfficiencySituation(userTaskSituatonMap, userIdList);
    }

    /**
     * 显示收单态势
     *
     * @param userTaskSituatonMap 人员统计数据
     * @param userIdList 参与统计人员
     */
    private void showReceiveSituation(Map<Long, UserTaskSituaton> userTaskSituatonMap, List<Long> userIdList) {
        // The current user id is both the key into the result map and the user searched for in the
        // ranking.
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        UserTaskSituaton userTaskSituaton = userTaskSituatonMap.get(currUserId);
        // 为null 跳出处理
        if (userTaskSituaton == null) {
            // No row for the current user: count 0, no trend arrow, ratio --, and 0% of members
            // beaten.
            ControlUtil.setLabelText(getView(), "lblcurrreceivenum", "0");
            ControlUtil.setLabelText(getView(), "lblreceiveratio", "--");
            getView().setVisible(false, "vectorapupreceive", "vectorapdownreceive");
            ControlUtil.setLabelText(getView(), "lblcurrreceivetop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{"0%"}));
            return;
        }
        // 收单数据
        LOG.info("showReceiveSituation, getCurrReceiveNum{}, getLastReceiveNum:{}", userTaskSituaton.getCurrReceiveNum(), userTaskSituaton.getLastReceiveNum());
        // The count is shown with two decimals, rounded half up.
        ControlUtil.setLabelText(getView(), "lblcurrreceivenum", userTaskSituaton.getCurrReceiveNum().setScale(2, RoundingMode.HALF_UP).toString());
        // Equal counts hide both arrows and show -- instead of 0%.
        if (userTaskSituaton.getCurrReceiveNum().compareTo(userTaskSituaton.getLastReceiveNum()) == 0) {
            getView().setVisible(false, "vectorapupreceive", "vectorapdownreceive");
            ControlUtil.setLabelText(getView(), "lblreceiveratio", "--");
        } else if (userTaskSituaton.getCurrReceiveNum().compareTo(userTaskSituaton.getLastReceiveNum()) > 0) {
            getView().setVisible(true, "vectorapupreceive");
            getView().setVisible(false, "vectorapdownreceive");
            // A rise from zero would divide by zero, so it is shown as a flat 100%.
            if (userTaskSituaton.getLastReceiveNum().compareTo(BigDecimal.ZERO) == 0) {
                ControlUtil.setLabelText(getView(), "lblreceiveratio", "100%");
            } else {
                // Change relative to the comparison value, to two decimals: current 15 and
                // previous 10 give (15-10)*100/10 = 50.00%.
                BigDecimal receiveRatio = userTaskSituaton.getCurrReceiveNum().subtract(userTaskSituaton.getLastReceiveNum())
                        .multiply(new BigDecimal("100")).divide(userTaskSituaton.getLastReceiveNum(), 2, RoundingMode.HALF_UP);
                ControlUtil.setLabelText(getView(), "lblreceiveratio", receiveRatio + "%");
            }
        } else {
            getView().setVisible(true, "vectorapdownreceive");
            getView().setVisible(false, "vectorapupreceive");
            // A current value below the previous one gives a negative percentage: current 6 and
            // previous 8 give (6-8)*100/8 = -25.00%, shown with its minus sign next to the down
            // arrow.
            BigDecimal receiveRatio = userTaskSituaton.getCurrReceiveNum().subtract(userTaskSituaton.getLastReceiveNum())
                    .multiply(new BigDecimal("100")).divide(userTaskSituaton.getLastReceiveNum(), 2, RoundingMode.HALF_UP);
            ControlUtil.setLabelText(getView(), "lblreceiveratio", receiveRatio + "%");
        }
        // A zero count skips the ranking and reports 0% of members beaten.
        if (userTaskSituaton.getCurrReceiveNum().compareTo(BigDecimal.ZERO) == 0) {
            ControlUtil.setLabelText(getView(), "lblcurrreceivetop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{"0%"}));
            return;
        }

        // 收单排名数据
        List<UserTaskSituaton> sortList = userTaskSituatonMap.values().stream()
                .sorted((o1, o2) -> o2.getCurrReceiveNum().compareTo(o1.getCurrReceiveNum())).collect(Collectors.toList());
        // Groups users by equal count; insertion order keeps the descending order of sortList.
        Map<BigDecimal, Set<Long>> currentReceiveNumUserIdSetMap = new LinkedHashMap<>(sortList.size());
        for (UserTaskSituaton taskSituaton : sortList) {
            // getOrDefault hands out a fresh set for a new count and the put stores it; re-putting
            // an existing set changes nothing.
            Set<Long> currentReceiveNumUserIdSet = currentReceiveNumUserIdSetMap.getOrDefault(taskSituaton.getCurrReceiveNum(), new HashSet<>(10));
            currentReceiveNumUserIdSet.add(taskSituaton.getPersonid());
            currentReceiveNumUserIdSetMap.put(taskSituaton.getCurrReceiveNum(), currentReceiveNumUserIdSet);
        }
        // rankSeq ends as the number of users whose count is at least the current user's, ties
        // included: counts 10, 8, 8, 5 with the current user at 8 give 1 + 2 = 3.
        int rankSeq = 0;
        // 按数量从高到低累计人数，直到当前用户所在的集合
        Iterator<Map.Entry<BigDecimal, Set<Long>>> iterator = currentReceiveNumUserIdSetMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BigDecimal, Set<Long>> entry = iterator.next();
            // 同数量时，都放在上面，序号与其一致
            rankSeq += entry.getValue().size();
            if (entry.getValue().contains(currUserId)) {
                break;
            }
        }
        // 获取人数，取得是参与的汇总的人员或者全局的参与人员，当前用户必然在内
        int totalPersonNum = userIdList.isEmpty() ? sortList.size() : userIdList.size();
        LOG.info("showReceiveSituation, totalPersonNum{}, rankSeq:{}", totalPersonNum, rankSeq);
        // Share of members ranked strictly below, rounded to a whole percent: with 4 users and
        // rankSeq 3, (4-3)*100/4 = 25, shown as 25%.
        BigDecimal top = new BigDecimal(totalPersonNum - rankSeq).multiply(new BigDecimal("100"))
                .divide(new BigDecimal(totalPersonNum), 0, RoundingMode.HALF_UP);
        // The localized template fills %1$s with the percentage.
        ControlUtil.setLabelText(getView(), "lblcurrreceivetop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{top + "%"}));
    }

    /**
     * Same flow as the receive block, applied to the done count and to the done labels and arrows.
     */
    private void showDoneSituation(Map<Long, UserTaskSituaton> userTaskSituatonMap, List<Long> userIdList) {
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        UserTaskSituaton userTaskSituaton = userTaskSituatonMap.get(currUserId);
        // 为null 跳出处理
        if (userTaskSituaton == null) {
            ControlUtil.setLabelText(getView(), "lblcurrdonenum", "0");
            ControlUtil.setLabelText(getView(), "lbldoneratio", "--");
            getView().setVisible(false, "vectorapupdone", "vectorapdowndone");
            ControlUtil.setLabelText(getView(), "lblcurrdonetop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{"0%"}));
            return;
        }
        // 处理数据
        LOG.info("showDoneSituation, getCurrDoneNum{}, getLastDoneNum:{}", userTaskSituaton.getCurrDoneNum(), userTaskSituaton.getLastDoneNum());
        // The done count is shown with two decimals, rounded half up.
        ControlUtil.setLabelText(getView(), "lblcurrdonenum", userTaskSituaton.getCurrDoneNum().setScale(2, RoundingMode.HALF_UP).toString());
        if (userTaskSituaton.getCurrDoneNum().compareTo(userTaskSituaton.getLastDoneNum()) == 0) {
            getView().setVisible(false, "vectorapupdone", "vectorapdowndone");
            ControlUtil.setLabelText(getView(), "lbldoneratio", "--");
        } else if (userTaskSituaton.getCurrDoneNum().compareTo(userTaskSituaton.getLastDoneNum()) > 0) {
            getView().setVisible(true, "vectorapupdone");
            getView().setVisible(false, "vectorapdowndone");
            // 当上区间值等于0
            if (userTaskSituaton.getLastDoneNum().compareTo(BigDecimal.ZERO) == 0) {
                // A previous done count of 0 with any rise is shown as 100% to avoid dividing by
                // zero.
                ControlUtil.setLabelText(getView(), "lbldoneratio", "100%");
            } else {
                // Current 12 and previous 8 give (12-8)*100/8 = 50.00%.
                BigDecimal doneratio = userTaskSituaton.getCurrDoneNum().subtract(userTaskSituaton.getLastDoneNum())
                        .multiply(new BigDecimal("100")).divide(userTaskSituaton.getLastDoneNum(), 2, RoundingMode.HALF_UP);
                ControlUtil.setLabelText(getView(), "lbldoneratio", doneratio + "%");
            }
        } else {
            getView().setVisible(true, "vectorapdowndone");
            getView().setVisible(false, "vectorapupdone");
            // Current 3 and previous 4 give (3-4)*100/4 = -25.00%.
            BigDecimal doneratio = userTaskSituaton.getCurrDoneNum().subtract(userTaskSituaton.getLastDoneNum())
                    .multiply(new BigDecimal("100")).divide(userTaskSituaton.getLastDoneNum(), 2, RoundingMode.HALF_UP);
            ControlUtil.setLabelText(getView(), "lbldoneratio", doneratio + "%");
        }
        // Zero done tasks skips the ranking and reports 0%.
        if (userTaskSituaton.getCurrDoneNum().compareTo(BigDecimal.ZERO) == 0) {
            ControlUtil.setLabelText(getView(), "lblcurrdonetop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{"0%"}));
            return;
        }

        // 处理排名数据
        List<UserTaskSituaton> sortList = userTaskSituatonMap.values().stream()
                .sorted((o1, o2) -> o2.getCurrDoneNum().compareTo(o1.getCurrDoneNum())).collect(Collectors.toList());
        Map<BigDecimal, Set<Long>> currDoneNumUserIdSetMap = new LinkedHashMap<>(sortList.size());
        for (UserTaskSituaton taskSituaton : sortList) {
            Set<Long> currDoneNumUserIdSet = currDoneNumUserIdSetMap.getOrDefault(taskSituaton.getCurrDoneNum(), new HashSet<>(10));
            currDoneNumUserIdSet.add(taskSituaton.getPersonid());
            currDoneNumUserIdSetMap.put(taskSituaton.getCurrDoneNum(), currDoneNumUserIdSet);
        }
        // Done counts 20, 20, 7 with the current user at 20 give rankSeq 2. With 3 users,
        // (3-2)*100/3 = 33.33, which rounds to 33%.
        int rankSeq = 0;
        // 按数量从高到低累计人数，直到当前用户所在的集合
        Iterator<Map.Entry<BigDecimal, Set<Long>>> iterator = currDoneNumUserIdSetMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BigDecimal, Set<Long>> entry = iterator.next();
            // 同数量时，都放在上面，序号与其一致
            rankSeq += entry.getValue().size();
            if (entry.getValue().contains(currUserId)) {
                break;
            }
        }
        // 获取人数，取得是参与的汇总的人员或者全局的参与人员，当前用户必然在内
        int totalPersonNum = userIdList.isEmpty() ? sortList.size() : userIdList.size();
        LOG.info("showDoneSituation, totalPersonNum{},  rankSeq:{}", totalPersonNum, rankSeq);
        BigDecimal top = new BigDecimal(totalPersonNum - rankSeq).multiply(new BigDecimal("100"))
                .divide(new BigDecimal(totalPersonNum), 0, RoundingMode.HALF_UP);
        ControlUtil.setLabelText(getView(), "lblcurrdonetop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{top + "%"}));

    }

    /**
     * Same flow for efficiency. Unlike the counts, the current value is shown with its own scale
     * and is not rounded to two decimals.
     */
    private void showEfficiencySituation(Map<Long, UserTaskSituaton> userTaskSituatonMap, List<Long> userIdList) {
        long currUserId = RequestContext.getOrCreate().getCurrUserId();
        UserTaskSituaton userTaskSituaton = userTaskSituatonMap.get(currUserId);
        // 为null 跳出处理
        if (userTaskSituaton == null) {
            ControlUtil.setLabelText(getView(), "lblcurrefficiency", "0");
            ControlUtil.setLabelText(getView(), "lblefficiencyratio", "--");
            getView().setVisible(false, "vectorapupefficiency", "vectorapdownefficiency");
            ControlUtil.setLabelText(getView(), "lblefficiencytop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{"0%"}));

            return;
        }
        // 处理数据
        LOG.info("showEfficiencySituation, getCurrEfficiency{}, getLastEfficiency:{}", userTaskSituaton.getCurrEfficiency(), userTaskSituaton.getLastEfficiency());
        ControlUtil.setLabelText(getView(), "lblcurrefficiency", userTaskSituaton.getCurrEfficiency().toString());
        if (userTaskSituaton.getCurrEfficiency().compareTo(userTaskSituaton.getLastEfficiency()) == 0) {
            getView().setVisible(false, "vectorapupefficiency", "vectorapdownefficiency");
            ControlUtil.setLabelText(getView(), "lblefficiencyratio", "--");
        } else if (userTaskSituaton.getCurrEfficiency().compareTo(userTaskSituaton.getLastEfficiency()) > 0) {
            getView().setVisible(true, "vectorapupefficiency");
            getView().setVisible(false, "vectorapdownefficiency");
            // 当上区间值等于0
            if (userTaskSituaton.getLastEfficiency().compareTo(BigDecimal.ZERO) == 0) {
                // A previous efficiency of 0 with any rise is shown as 100% to avoid dividing by
                // zero.
                ControlUtil.setLabelText(getView(), "lblefficiencyratio", "100%");
            } else {
                // Current 1.5 and previous 1.2 give (1.5-1.2)*100/1.2 = 25.00%.
                BigDecimal efficiencyRatio = userTaskSituaton.getCurrEfficiency().subtract(userTaskSituaton.getLastEfficiency())
                        .multiply(new BigDecimal("100")).divide(userTaskSituaton.getLastEfficiency(), 2, RoundingMode.HALF_UP);
                ControlUtil.setLabelText(getView(), "lblefficiencyratio", efficiencyRatio + "%");
            }
        } else {
            getView().setVisible(true, "vectorapdownefficiency");
            getView().setVisible(false, "vectorapupefficiency");
            // Current 0.9 and previous 1.2 give (0.9-1.2)*100/1.2 = -25.00%.
            BigDecimal efficiencyRatio = userTaskSituaton.getCurrEfficiency().subtract(userTaskSituaton.getLastEfficiency())
                    .multiply(new BigDecimal("100")).divide(userTaskSituaton.getLastEfficiency(), 2, RoundingMode.HALF_UP);
            ControlUtil.setLabelText(getView(), "lblefficiencyratio", efficiencyRatio + "%");
        }
        // Zero efficiency skips the ranking and reports 0%.
        if (BigDecimal.ZERO.compareTo(userTaskSituaton.getCurrEfficiency()) == 0) {
            ControlUtil.setLabelText(getView(), "lblefficiencytop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{"0%"}));
            return;
        }
        // 处理排名数据
        List<UserTaskSituaton> sortList = userTaskSituatonMap.values().stream()
                .sorted((o1, o2) -> o2.getCurrEfficiency().compareTo(o1.getCurrEfficiency())).collect(Collectors.toList());
        Map<BigDecimal, Set<Long>> currEfficiencyUserIdSetMap = new LinkedHashMap<>(sortList.size());
        for (UserTaskSituaton taskSituaton : sortList) {
            Set<Long> currEfficiencyUserIdSet = currEfficiencyUserIdSetMap.getOrDefault(taskSituaton.getCurrEfficiency(), new HashSet<>(10));
            currEfficiencyUserIdSet.add(taskSituaton.getPersonid());
            currEfficiencyUserIdSetMap.put(taskSituaton.getCurrEfficiency(), currEfficiencyUserIdSet);
        }
        // Efficiencies 3.0, 2.5, 2.5, 2.0, 1.0 with the current user at 2.0 give rankSeq 1 + 2 + 1
        // = 4.
        int rankSeq = 0;
        // 按数值从高到低累计人数，直到当前用户所在的集合
        Iterator<Map.Entry<BigDecimal, Set<Long>>> iterator = currEfficiencyUserIdSetMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BigDecimal, Set<Long>> entry = iterator.next();
            // 同数量时，都放在上面，序号与其一致
            rankSeq += entry.getValue().size();
            if (entry.getValue().contains(currUserId)) {
                break;
            }
        }
        // 获取人数，取得是参与的汇总的人员或者全局的参与人员，当前用户必然在内
        int totalPersonNum = userIdList.isEmpty() ? sortList.size() : userIdList.size();
        LOG.info("showEfficiencySituation, totalPersonNum{}, rankSeq:{}", totalPersonNum, rankSeq);
        // Continuing that case with 5 users, (5-4)*100/5 = 20%. With 7 users and 2 below, 28.57
        // rounds half up to 29%.
        BigDecimal top = new BigDecimal(totalPersonNum - rankSeq).multiply(new BigDecimal("100"))
                .divide(new BigDecimal(totalPersonNum), 0, RoundingMode.HALF_UP);
        ControlUtil.setLabelText(getView(), "lblefficiencytop", ResManager.loadKDString("超越%1$s组员", "WbTaskSituationPlugin_0", "ssc-hstc-formplugin", new Object[]{top + "%"}));
    }
}
