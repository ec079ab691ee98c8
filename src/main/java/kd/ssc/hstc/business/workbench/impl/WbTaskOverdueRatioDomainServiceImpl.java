/*
 * Sorts the live tasks a filter selects by expire state into overdue, soon overdue and the rest
 * (not overdue), and gives each group's count and its whole-number percent; the three percents add
 * up to 100 (0 each when there is no task).
 */
package kd.ssc.hstc.business.workbench.impl;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.workbench.IWbTaskOverdueRatioDomainService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.workbench.entity.TaskOverdueRatio;

/**
 * 任务占比（已超期、即将超期、未超期）-领域服务实现
 */
public class WbTaskOverdueRatioDomainServiceImpl implements IWbTaskOverdueRatioDomainService {

    private static final Log log = LogFactory.getLog(WbTaskOverdueRatioDomainServiceImpl.class);

    private static final WbTaskOverdueRatioDomainServiceImpl INSTANCE = new WbTaskOverdueRatioDomainServiceImpl();

    private WbTaskOverdueRatioDomainServiceImpl() {
    }

    public static WbTaskOverdueRatioDomainServiceImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public TaskOverdueRatio queryData(QFilter qFilterWait) {
        int overed = 0;
        int toOver = 0;
        int noOver = 0;
        // The helper drops a null filter, so a null qFilterWait counts every task.
        for (DynamicObject row : WbDomainServiceHelper.query(WbDomainServiceHelper.ENTITY_TASK, "id,expirestate", qFilterWait)) {
            String expireState = row.getString("expirestate");
            // Comparing from the enum value makes a null expire state fall through to the last
            // branch instead of failing.
            if (ExpireStateEnum.OVERDUE.getValue().equals(expireState)) {
                overed++;
            } else if (ExpireStateEnum.SOON_OVERDUE.getValue().equals(expireState)) {
                toOver++;
            } else {
                // Every state that is neither overdue nor soon overdue, including a null or
                // unknown one, counts as not overdue, so the three counts add up to the number of
                // rows read.
                noOver++;
            }
        }
        // The percents come back in argument order, so index 0 is overdue, 1 soon overdue and 2
        // not overdue. On equal remainders the earlier group gets the leftover point, e.g. 1, 1, 1
        // gives 34, 33, 33.
        BigDecimal[] percents = WbDomainServiceHelper.percents(overed, toOver, noOver);
        log.info("WbTaskOverdueRatioDomainServiceImpl.queryData overed:{}, toOver:{}, noOver:{}", overed, toOver, noOver);
        TaskOverdueRatio ratio = new TaskOverdueRatio();
        ratio.setCountOvered(overed);
        ratio.setCountToOver(toOver);
        ratio.setCountNoOver(noOver);
        ratio.setPercentOvered(percents[0]);
        ratio.setPercentToOver(percents[1]);
        ratio.setPercentNoOver(percents[2]);
        return ratio;
    }
}
