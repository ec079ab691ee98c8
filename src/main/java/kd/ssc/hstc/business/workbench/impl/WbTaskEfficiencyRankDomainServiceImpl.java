/*
 * Ranks the handlers (personid) of the history rows a filter selects, either by handled amount
 * (rows per user) or by efficiency (hours per task, two decimals). In the normal order the best
 * comes first: most tasks, or fewest hours per task; the reversed order (orderseq "2") puts the
 * worst first. Users with equal values are tied: they share one map entry, in user id order, and
 * the map keys keep one scale so equal values meet under one key.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.workbench.IWbTaskEfficiencyRankDomainService;

/**
 * 任务效率排名-领域服务实现
 */
public class WbTaskEfficiencyRankDomainServiceImpl implements IWbTaskEfficiencyRankDomainService {

    private static final Log log = LogFactory.getLog(WbTaskEfficiencyRankDomainServiceImpl.class);

    private static final WbTaskEfficiencyRankDomainServiceImpl INSTANCE = new WbTaskEfficiencyRankDomainServiceImpl();

    private WbTaskEfficiencyRankDomainServiceImpl() {
    }

    public static WbTaskEfficiencyRankDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Tuple<Date, Date> getDatarangeValue(String unitType) {
        return WbDomainServiceHelper.getDatarangeValue(unitType, new Date());
    }

    @Override
    public List<Tuple<DynamicObject, BigDecimal>> queryData(String rankType, QFilter qFilterDone, boolean ifOrderDesc,
            boolean ifShowForLeader, List<Long> userIdList, Map<BigDecimal, Set<DynamicObject>> taskRankUserDySetMap) {
        Set<Long> userIdSet = userIdList == null ? new HashSet<>(0) : new HashSet<>(userIdList);
        // 人员id -> [人员, 时长毫秒, 单数]
        Map<Long, Object[]> userMap = new LinkedHashMap<>();
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK_HISTORY,
                "id,personid,personid.name,receivetime,createtime,completetime", qFilterDone)) {
            long userId = row.getLong("personid");
            if (userId == 0L || (!userIdSet.isEmpty() && !userIdSet.contains(userId))) {
                continue;
            }
            Object[] acc = userMap.computeIfAbsent(userId, k -> new Object[]{newUser(userId, row.getString("personid.name")), 0L, 0});
            acc[1] = (Long) acc[1] + WbDomainServiceHelper.handleMillis(row);
            acc[2] = (Integer) acc[2] + 1;
        }
        boolean amountRank = RANK_TYPE_AMOUNT.equals(rankType);
        List<Tuple<DynamicObject, BigDecimal>> rankList = new ArrayList<>(userMap.size());
        for (Object[] acc : userMap.values()) {
            int count = (Integer) acc[2];
            BigDecimal value = amountRank ? new BigDecimal(count) : WbDomainServiceHelper.hoursPerTask((Long) acc[1], count);
            rankList.add(Tuple.create((DynamicObject) acc[0], value));
        }
        // 正序：处理量从多到少、每单小时数从少到多；倒序反之。同值按人员id
        Comparator<Tuple<DynamicObject, BigDecimal>> byValue = Comparator.comparing(t -> t.item2);
        if (amountRank != ifOrderDesc) {
            byValue = byValue.reversed();
        }
        rankList.sort(byValue.thenComparing(t -> t.item1.getLong("id")));
        taskRankUserDySetMap.clear();
        for (Tuple<DynamicObject, BigDecimal> tuple : rankList) {
            taskRankUserDySetMap.computeIfAbsent(tuple.item2, k -> new LinkedHashSet<>()).add(tuple.item1);
        }
        log.info("WbTaskEfficiencyRankDomainServiceImpl.queryData rankType:{}, leader:{}, users:{}, values:{}",
                rankType, ifShowForLeader, rankList.size(), taskRankUserDySetMap.size());
        return rankList;
    }

    private static DynamicObject newUser(long userId, String name) {
        DynamicObject user = new DynamicObject(TaskService.ENTITY_USER);
        user.set("id", userId);
        user.set("name", name);
        return user;
    }
}
