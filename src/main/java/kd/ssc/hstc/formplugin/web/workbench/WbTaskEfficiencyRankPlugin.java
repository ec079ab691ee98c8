/*
 * Drives a workbench card that ranks users by task amount or efficiency over a date window and
 * fills five fixed display slots. Tab selections, field changes and data binding all end in
 * queryAndRank. It builds a QFilter from the service centre, the date range, user groups, task
 * bill classes and an optional cached custom filter, then hands it to the rank domain service. The
 * service returns a flat list plus a map from value to users, and that map drives the slots.
 * setDatarangeValue must run before queryAndRank, since the query returns early while either date
 * is empty.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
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
import kd.ssc.hstc.business.workbench.IWbTaskEfficiencyRankDomainService;
import kd.ssc.hstc.business.workbench.impl.WbTaskEfficiencyRankDomainServiceImpl;
import kd.ssc.hstc.common.workbench.entity.TaskEfficiencyRankContainerObject;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务效率排名插件
 */
public class WbTaskEfficiencyRankPlugin extends WbCardCommonPlugin implements TabSelectListener, BeforeF7SelectListener {

    private final static Log LOG = LogFactory.getLog(WbTaskEfficiencyRankPlugin.class);
    /**
     * Five slot descriptors, numbered 1 to 5 through getObject; every refresh either fills or
     * hides each of them, so a shorter result never leaves old rows visible.
     */
    private final List<TaskEfficiencyRankContainerObject> runtimeList = TaskEfficiencyRankContainerObject.initRuntimeList(5);
    private final IWbTaskEfficiencyRankDomainService wbTaskEfficiencyRankDomainService = WbTaskEfficiencyRankDomainServiceImpl.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {

        super.registerListener(eventObject);

        Tab tabranktypeContainer = this.getControl("tabranktype");
        tabranktypeContainer.addTabSelectListener(this);

        Tab tabdaterangetypeContainer = this.getControl("tabdaterangetype");
        tabdaterangetypeContainer.addTabSelectListener(this);

        final BasedataEdit userGroupEdit = this.getView().getControl("usergroup");
        userGroupEdit.addBeforeF7SelectListener(this);

        final BasedataEdit userGroupsEdit = this.getView().getControl("usergroups");
        userGroupsEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {

        // Leader view hides the group pickers and keeps the sort picker. The ordinary view does
        // the reverse and defaults the single picker to the first group of the current user and
        // the multi picker to all of that user's groups.
        if (this.ifShowLeaderHomePage()) {

            this.getView().setVisible(false, "usergroup", "usergroups");
        } else {

            this.getView().setVisible(false, "orderseq");

            final List<Long> userGroupIds = UserGroupService.getUsergroupIds(this.getSscId(),
                    RequestContext.getOrCreate().getCurrUserId());
            if (userGroupIds != null) {
                this.getModel().setValue("usergroup", userGroupIds.get(0));
                this.getModel().setValue("usergroups", userGroupIds.toArray());
            }
        }

        // Dates are seeded from the current period tab first, because queryAndRank does nothing
        // while either end of the range is empty.
        this.setDatarangeValue();
        this.queryAndRank();
    }

    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);
        this.setEnableDaterange();
        this.queryAndRank();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

        String unitType = this.getUnitType();
        this.setEnableDaterange();
        this.setDatarangeValue();

        // Preset tabs get their dates from setDatarangeValue and refresh at once. Any other tab
        // only unlocks the date range, and the refresh waits until the user edits it, which
        // arrives through propertyChanged.
        if ("today".equals(unitType)
                || "thisweek".equals(unitType)
                || "thismonth".equals(unitType)) {
            this.queryAndRank();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String name = args.getProperty().getName();
        // Clearing the sort order is undone by writing the old value back in init mode and
        // returning without a query, so the card always has an order to sort by.
        if (("orderseq".equals(name) || "usergroup".equals(name)) && "orderseq".equals(name)
                && ObjectUtils.isEmpty(this.getModel().getDataEntity().getString("orderseq"))) {

            this.getModel().beginInit();
            this.getModel().setValue("orderseq", args.getChangeSet()[0].getOldValue());
            this.getModel().endInit();
            return;
        }

        // An emptied group selection is restored the same way, keeping at least one group in the
        // user filter.
        if ("usergroups".equals(name)) {
            Object newValue = args.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isEmpty(newValue)) {
                this.getModel().beginInit();
                this.getModel().setValue("usergroups", args.getChangeSet()[0].getOldValue());
                this.getModel().endInit();
                return;
            }
        }

        this.queryAndRank();
    }

    /**
     * 获得当前选择的任排名类型
     */
    private String getRankType() {

        Tab tabContainer = this.getControl("tabranktype");
        return tabContainer.getCurrentTab();
    }

    /**
     * 获得当前选择的时间维度
     */
    private String getUnitType() {

        Tab tabContainer = this.getControl("tabdaterangetype");
        return tabContainer.getCurrentTab();
    }

    /**
     * 设置是否可选
     */
    private void setEnableDaterange() {

        Tab tabContainer = this.getControl("tabdaterangetype");
        String currentTab = tabContainer.getCurrentTab();

        // Editable only for tabs other than the three preset periods, whose ranges come from the
        // domain service.
        this.getView().setEnable(!"today".equals(currentTab)
                && !"thisweek".equals(currentTab)
                && !"thismonth".equals(currentTab), "daterange");
    }

    /**
     * 设置值
     */
    private void setDatarangeValue() {

        String currentTab = this.getUnitType();

        final DateRangeEdit daterangeEdit = this.getControl("daterange");
        String startDateFieldKey = daterangeEdit.getStartDateFieldKey();
        String endDateFieldKey = daterangeEdit.getEndDateFieldKey();

        final Tuple<Date, Date> datarangeValue = this.wbTaskEfficiencyRankDomainService.getDatarangeValue(currentTab);
        Date startDate = datarangeValue.item1;
        Date endDate = datarangeValue.item2;

        // Written without change events, so filling the dates does not fire propertyChanged and
        // start a second query.
        ControlUtil.setValueNoChangedEvent(this.getView(), startDateFieldKey, startDate);
        ControlUtil.setValueNoChangedEvent(this.getView(), endDateFieldKey, endDate);

        // For a custom range the picker cannot go beyond the current time.
        if (!"today".equals(currentTab) && !"thisweek".equals(currentTab) && !"thismonth".equals(currentTab)) {
            daterangeEdit.setMaxDate(new Date());
        }

        this.getView().updateView("daterange");
    }

    /**
     * Leader view uses the groups chosen on the home page. With the multi picker hidden it falls
     * back to all groups from getUserGroupIdSet. Otherwise it reads each fbasedataid of the multi
     * picker, mapping a missing reference to 0 and a missing collection to an empty list.
     */
    public List<Long> getCurrCardUsergroupIds() {

        if (this.ifShowLeaderHomePage()) {
            return this.getUserGroupIdsSelected();
        }

        final Control usergroupCtl = this.getControl("usergroups");
        if (usergroupCtl.isInvisible()) {
            return new ArrayList<>(this.getUserGroupIdSet());
        }

        final DynamicObjectCollection usergroups = this.getModel().getDataEntity().getDynamicObjectCollection("usergroups");
        return usergroups == null ? new ArrayList<>(0) :
                usergroups.stream().map(dy -> {
                    final DynamicObject usergroup = dy.getDynamicObject("fbasedataid");
                    return usergroup == null ? 0L : usergroup.getLong("id");
                }).collect(Collectors.toList());
    }

    private boolean ifOrderByDesc(){

        // Only the value 2 means descending; an empty or any other value sorts ascending.
        return "2".equals(this.getModel().getDataEntity().getString("orderseq"));
    }

    /**
     * 设置自定义查询条件
     * @param qFilterDone
     */
    private void setCustomFilter(QFilter qFilterDone){

        // The cache holds a serialized QFilter. When it is absent or empty nothing is added;
        // otherwise it is ANDed into the caller's filter in place.
        String customFilterStr = this.getPageCache().get("customFilter");
        if (StringUtils.isNotEmpty(customFilterStr)) {
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}", customFilter);
            qFilterDone.and(customFilter);
        }
    }

    /**
     * 按条件和时间查询并更新排名信息
     */
    private void queryAndRank() {

        // 时间过滤
        final DateRangeEdit daterangeEdit = this.getControl("daterange");
        String startDateFieldKey = daterangeEdit.getStartDateFieldKey();
        String endDateFieldKey = daterangeEdit.getEndDateFieldKey();
        Date startDate = this.getModel().getDataEntity().getDate(startDateFieldKey);
        Date endDate = this.getModel().getDataEntity().getDate(endDateFieldKey);
        // With no complete range nothing is queried and the slots keep their previous content.
        if (startDate == null || endDate == null) {
            return;
        }

        // 查询
        String rankType = this.getRankType();
        boolean ifOrderDesc = this.ifOrderByDesc();
        long sscid = this.getSscId();

        // 历史任务
        QFilter qFilterDone = TaskIndexDataService.getTaskHistoryQFilter(sscid, startDate, endDate);
        // 小组用户
        List<Long> usergroupIds = this.getCurrCardUsergroupIds();
        boolean ifShowForLeader = this.ifShowLeaderHomePage();
        // The same list object is handed to getUserQFilter and later to queryData, so both calls
        // share its contents.
        List<Long> userIdList = new ArrayList<>();
        QFilter qFilterUser = TaskIndexDataService.getInstance().getUserQFilter(sscid,
                usergroupIds, ifShowForLeader, this.isSysAdminAndAllRight(),
                userIdList);
        qFilterDone.and(qFilterUser);

        // 任务类型
        Set<Long> taskbillClassifyIdSet = this.getTaskbillclassifyIdSet();
        if (!taskbillClassifyIdSet.isEmpty()) {
            QFilter billtypeFilter = new QFilter("billtype.group", "in", taskbillClassifyIdSet);
            qFilterDone.and(billtypeFilter);
        }
        // 自定义查询条件
        setCustomFilter(qFilterDone);

        LOG.info("queryAndRank qFilterDone:{}", qFilterDone);
        LOG.info("queryAndRank ifShowForLeader:{}", ifShowForLeader);

        if (ifShowForLeader) {

            this.getView().setVisible(false, "flexpanelcurruser");
        } else {

            this.getView().setVisible(true, "flexpanelcurruser");
        }

        LOG.info("queryAndRank ifOrderDesc:{}", ifOrderDesc);

        // Filled by queryData. Insertion order is kept, so the slot order follows the order in
        // which the service added each value.
        Map<BigDecimal, Set<DynamicObject>> taskRankUserDySetMap = new LinkedHashMap<>(10);
        List<Tuple<DynamicObject, BigDecimal>> taskRankList = wbTaskEfficiencyRankDomainService.queryData(rankType,
                qFilterDone, ifOrderDesc, ifShowForLeader, userIdList, taskRankUserDySetMap);
        LOG.info("queryAndRank taskRankList.size():{}, map.size:{}", taskRankList.size(), taskRankUserDySetMap.size());

        // An empty result hides all five slots, shows the no-data panel and sets the current-user
        // label to rank 0.
        if (ObjectUtils.isEmpty(taskRankList)) {
            TaskEfficiencyRankContainerObject.setFlexVisible(this.runtimeList, this.getView(), false);

            ControlUtil.setLabelText(this.getView(), "lblcurrentseq", ResManager.loadKDString("第%1$s名", "WbTaskEfficiencyRankPlugin_0", "ssc-hstc-formplugin", "0"));
            this.getView().setVisible(true, "flexnodata");
            return;
        } else {
            this.getView().setVisible(false, "flexnodata");
        }

        if ("amountrank".equals(rankType)) {
            TaskEfficiencyRankContainerObject.showAmountRank(this.runtimeList, this.getView());
        } else {
            TaskEfficiencyRankContainerObject.showEfficiencyrank(this.runtimeList, this.getView());
        }

        if (ifOrderDesc) {
            TaskEfficiencyRankContainerObject.showLbltop(this.runtimeList, this.getView());
        } else {
            TaskEfficiencyRankContainerObject.showImageap(this.runtimeList, this.getView());
        }

        // 最高值
        BigDecimal currMaxValue = Collections.max(taskRankList.stream()
                .map(tuple -> tuple.item2)
                .collect(Collectors.toList()));
        // The largest value in the list is the input from which the base value for the progress
        // bars is derived.
        BigDecimal yMaxValue = TaskIndexDataService.getBaseYMaxValue(currMaxValue);
        LOG.info("queryAndRank currMaxValue:{}, yMaxValue:{}", currMaxValue, yMaxValue);

        int index = 1;
        // Rank numbers step once per map entry, that is, once per distinct value, so tied users
        // share a number. Ascending with entries 9 for two users and 7 for one gives ranks 1, 1,
        // 2. Descending counts down from the number of distinct values, so the same values keep
        // the same ranks: 7, then 9 for two users, gives ranks 2, 1, 1.
        int rankSeq = ifOrderDesc ? taskRankUserDySetMap.size() : 1;
        for (Map.Entry<BigDecimal, Set<DynamicObject>> entry : taskRankUserDySetMap.entrySet()) {

            index = this.setFlexRankValue(entry, index, rankSeq, yMaxValue);
            rankSeq = ifOrderDesc ? (rankSeq - 1) : (rankSeq + 1);
        }

        // Slots not reached by the results are hidden, up to slot 5.
        for (; index <= 5; ++index) {

            TaskEfficiencyRankContainerObject taskEfficiencyRankContainerObject = TaskEfficiencyRankContainerObject.getObject(this.runtimeList, index);
            if (taskEfficiencyRankContainerObject == null) {
                break;
            }
            TaskEfficiencyRankContainerObject.setFlexVisible(taskEfficiencyRankContainerObject, this.getView(), false);
        }
    }

    /**
     * Fills one slot per user in a tie group, starting at index, and returns the next free slot
     * number. Users beyond slot 5 are dropped, and every user of the group shows the same rankSeq
     * and the same value, rounded to two places half-up.
     */
    private int setFlexRankValue(Map.Entry<BigDecimal, Set<DynamicObject>> entry, int index, int rankSeq, BigDecimal yMaxValue) {

        BigDecimal rank = entry.getKey();
        String rankVal = entry.getKey().setScale(2, RoundingMode.HALF_UP).toString();

        Set<DynamicObject> userDySet = entry.getValue();
        LOG.info("queryAndRank setFlexRankValue rank:{}, userCount:{}", rank, userDySet.size());
        for (DynamicObject userDy : userDySet) {

            if (index > 5) {
                break;
            }

            TaskEfficiencyRankContainerObject taskEfficiencyRankContainerObject = TaskEfficiencyRankContainerObject.getObject(this.runtimeList, index);
            if (taskEfficiencyRankContainerObject == null) {
                break;
            }

            long userId = userDy.getLong("id");
            String userName = userDy.getString("name");
            // The header shows the current user's rank only when that user lands in one of the
            // five slots; otherwise this call leaves the label as it was.
            if (userId == RequestContext.getOrCreate().getCurrUserId()) {

                ControlUtil.setLabelText(this.getView(), "lblcurrentseq", ResManager.loadKDString("第%1$s名", "WbTaskEfficiencyRankPlugin_0", "ssc-hstc-formplugin", rankSeq));
            }

            ControlUtil.setLabelText(this.getView(), taskEfficiencyRankContainerObject.getLbltop(), String.valueOf(rankSeq));
            ControlUtil.setImageUrl(this.getView(), taskEfficiencyRankContainerObject.getImageap(), TaskEfficiencyRankContainerObject.getImageUrl(rankSeq));
            // Bar length is the value divided by the axis maximum, kept to two decimals half-up,
            // then multiplied by 100 and truncated. For example, 7.456 over 10 gives 0.75, then
            // 75.
            int percent = rank.divide(yMaxValue, 2, RoundingMode.HALF_UP).multiply(new BigDecimal("100")).intValue();
            ControlUtil.setProgressBarPercent(this.getView(), taskEfficiencyRankContainerObject.getProgressbar(), percent, rankVal);

            ControlUtil.setLabelText(this.getView(), taskEfficiencyRankContainerObject.getUsername(), userName);
            ControlUtil.setLabelText(this.getView(), taskEfficiencyRankContainerObject.getLblcosttime(), rankVal);

            TaskEfficiencyRankContainerObject.setFlexVisible(taskEfficiencyRankContainerObject, this.getView(), true);
            ++index;
        }

        return index;
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {

        String name = beforeF7SelectEvent.getProperty().getName();
        if ("usergroup".equals(name) || "usergroups".equals(name)) {
            // Both pickers offer only enabled groups created under the current service centre that
            // list the current user as a member; the multi picker also receives sscId as a custom
            // parameter.
            QFilter qFilter = new QFilter("createorg", "=", this.getSscId());
            qFilter.and(new QFilter("entryentity.userfield", "=", RequestContext.getOrCreate().getCurrUserId()));
            qFilter.and("enable", "=", "1");
            beforeF7SelectEvent.addCustomQFilter(qFilter);

            if ("usergroups".equals(name)) {
                beforeF7SelectEvent.getFormShowParameter().setCustomParam("sscId", String.valueOf(this.getSscId()));
            }
        }
    }
}
