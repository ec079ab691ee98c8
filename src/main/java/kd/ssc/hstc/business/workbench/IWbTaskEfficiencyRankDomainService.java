/*
 * Domain service of the workbench card "task efficiency rank" (WbTaskEfficiencyRankPlugin): the
 * date range of a tab key, and the users ranked by handled amount or by hours per task, with tied
 * users grouped under one value.
 */
package kd.ssc.hstc.business.workbench;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 任务效率排名-领域服务
 */
public interface IWbTaskEfficiencyRankDomainService {

    /** 处理量排名 */
    String RANK_TYPE_AMOUNT = "amountrank";

    /**
     * 根据页签取日期区间，规则同 {@link IWbCostTimeTopDomainService#getDatarangeValue(String)}
     */
    Tuple<Date, Date> getDatarangeValue(String unitType);

    /**
     * 按人员排名。正序时最好者在前（处理量多者、每单小时数少者），倒序时最差者在前。
     *
     * @param rankType amountrank 处理量，其他为处理效率（每单小时数）
     * @param qFilterDone 任务历史过滤条件
     * @param ifOrderDesc 是否倒序
     * @param ifShowForLeader 是否领导看板
     * @param userIdList 参与排名的人员（为空时不限）
     * @param taskRankUserDySetMap 输出：按排名顺序，值 -> 该值的人员（id、name）
     * @return 按排名顺序的 (人员, 值)，每人一条
     */
    List<Tuple<DynamicObject, BigDecimal>> queryData(String rankType, QFilter qFilterDone, boolean ifOrderDesc,
            boolean ifShowForLeader, List<Long> userIdList, Map<BigDecimal, Set<DynamicObject>> taskRankUserDySetMap);
}
