/*
 * Result of the task-progress card's query: tasks waiting to be assigned, being processed and done
 * in the range, and each count's share in percent.
 */
package kd.ssc.hstc.common.workbench.entity;

import java.math.BigDecimal;

/**
 * Plain holder: the three counts and three shares are set independently, and nothing here derives
 * a share from the counts or checks that the shares add up.
 */
public class TaskProAnalysis {

    /** 待分配 */
    private int countWaitAssign;
    /** 处理中 */
    private int countWaitDeal;
    /** 已完成 */
    private int countDone;
    /**
     * Shares start at BigDecimal.ZERO and the int counts at 0, so a field never set reads as zero.
     */
    private BigDecimal percentWaitAssign = BigDecimal.ZERO;
    private BigDecimal percentWaitDeal = BigDecimal.ZERO;
    private BigDecimal percentDone = BigDecimal.ZERO;

    public int getCountWaitAssign() {
        return countWaitAssign;
    }

    public void setCountWaitAssign(int countWaitAssign) {
        this.countWaitAssign = countWaitAssign;
    }

    public int getCountWaitDeal() {
        return countWaitDeal;
    }

    public void setCountWaitDeal(int countWaitDeal) {
        this.countWaitDeal = countWaitDeal;
    }

    public int getCountDone() {
        return countDone;
    }

    public void setCountDone(int countDone) {
        this.countDone = countDone;
    }

    public BigDecimal getPercentWaitAssign() {
        return percentWaitAssign;
    }

    /**
     * A setter stores what it is given, null included, which replaces the zero default.
     */
    public void setPercentWaitAssign(BigDecimal percentWaitAssign) {
        this.percentWaitAssign = percentWaitAssign;
    }

    public BigDecimal getPercentWaitDeal() {
        return percentWaitDeal;
    }

    public void setPercentWaitDeal(BigDecimal percentWaitDeal) {
        this.percentWaitDeal = percentWaitDeal;
    }

    public BigDecimal getPercentDone() {
        return percentDone;
    }

    public void setPercentDone(BigDecimal percentDone) {
        this.percentDone = percentDone;
    }
}
