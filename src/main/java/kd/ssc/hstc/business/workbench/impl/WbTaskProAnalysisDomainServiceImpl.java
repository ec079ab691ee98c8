/*
 * Counts, for the task progress card, the live tasks waiting for assignment (pool "0"), the live
 * tasks being processed (pool "1") and the history rows (done) the two filters select, and gives
 * each count's whole-number percent; the three percents add up to 100 (0 each when all are 0).
 * Live tasks of the processed pool are left to their history rows, so none is counted twice.
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.workbench.IWbTaskProAnalysisDomainService;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.workbench.entity.TaskProAnalysis;

/**
 * 任务进度分析-领域服务实现
 */
public class WbTaskProAnalysisDomainServiceImpl implements IWbTaskProAnalysisDomainService {

    private static final Log log = LogFactory.getLog(WbTaskProAnalysisDomainServiceImpl.class);

    private static final WbTaskProAnalysisDomainServiceImpl INSTANCE = new WbTaskProAnalysisDomainServiceImpl();

    private WbTaskProAnalysisDomainServiceImpl() {
    }

    public static WbTaskProAnalysisDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public Tuple<Date, Date> getDatarangeValue(String unitType) {
        return WbDomainServiceHelper.getDatarangeValue(unitType, new Date());
    }

    @Override
    public TaskProAnalysis queryData(QFilter qFilterWait, QFilter qFilterDone) {
        int waitAssign = 0;
        int waitDeal = 0;
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK, "id,pooltype", qFilterWait)) {
            String poolType = row.getString("pooltype");
            if (TaskPoolTypeEnum.TO_BE_DIS.getValue().equals(poolType)) {
                waitAssign++;
            } else if (TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType)) {
                waitDeal++;
            }
        }
        int done = WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK_HISTORY, "id", qFilterDone).size();
        BigDecimal[] percents = WbDomainServiceHelper.percents(waitAssign, waitDeal, done);
        log.info("WbTaskProAnalysisDomainServiceImpl.queryData waitAssign:{}, waitDeal:{}, done:{}", waitAssign, waitDeal, done);
        TaskProAnalysis analysis = new TaskProAnalysis();
        analysis.setCountWaitAssign(waitAssign);
        analysis.setCountWaitDeal(waitDeal);
        analysis.setCountDone(done);
        analysis.setPercentWaitAssign(percents[0]);
        analysis.setPercentWaitDeal(percents[1]);
        analysis.setPercentDone(percents[2]);
        return analysis;
    }
}
