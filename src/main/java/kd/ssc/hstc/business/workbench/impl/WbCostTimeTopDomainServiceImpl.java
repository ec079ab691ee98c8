/*
 * Ranks task types by handling hours over the history rows the card's filter selects. Each row's
 * hours run from its receive time to its complete time. The leader board compares the types by
 * hours per task; a member's board adds up the hours the member spent on each type. Types are
 * ordered from the most hours down, equal hours by name.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.workbench.IWbCostTimeTopDomainService;

/**
 * 处理时长排行榜-领域服务实现
 */
public class WbCostTimeTopDomainServiceImpl implements IWbCostTimeTopDomainService {

    private static final Log log = LogFactory.getLog(WbCostTimeTopDomainServiceImpl.class);

    private static final WbCostTimeTopDomainServiceImpl INSTANCE = new WbCostTimeTopDomainServiceImpl();

    private WbCostTimeTopDomainServiceImpl() {
    }

    public static WbCostTimeTopDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Tuple<Date, Date> getDatarangeValue(String unitType) {
        return WbDomainServiceHelper.getDatarangeValue(unitType, new Date());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Tuple<String, BigDecimal>[] queryData(QFilter qFilterDone, boolean showLeaderHomePage) {
        // 任务类型id -> [名称, 时长毫秒, 单数]
        Map<Long, Object[]> typeMap = new LinkedHashMap<>();
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK_HISTORY,
                "id,tasktypeid,tasktypeid.name,receivetime,createtime,completetime", qFilterDone)) {
            long typeId = row.getLong("tasktypeid");
            Object[] acc = typeMap.computeIfAbsent(typeId, k -> new Object[]{row.getString("tasktypeid.name"), 0L, 0});
            acc[1] = (Long) acc[1] + WbDomainServiceHelper.handleMillis(row);
            acc[2] = (Integer) acc[2] + 1;
        }
        List<Tuple<String, BigDecimal>> list = new ArrayList<>(typeMap.size());
        for (Object[] acc : typeMap.values()) {
            long millis = (Long) acc[1];
            BigDecimal value = showLeaderHomePage ? WbDomainServiceHelper.hoursPerTask(millis, (Integer) acc[2])
                    : WbDomainServiceHelper.hours(millis);
            list.add(Tuple.create(acc[0] == null ? "" : (String) acc[0], value));
        }
        list.sort(Comparator.<Tuple<String, BigDecimal>, BigDecimal>comparing(t -> t.item2).reversed()
                .thenComparing(t -> t.item1));
        log.info("WbCostTimeTopDomainServiceImpl.queryData types:{}", list.size());
        return list.toArray(new Tuple[0]);
    }
}
