/*
 * Result of the overdue-ratio card's query: how many of the tasks being processed are overdue,
 * close to their deadline and within it, and each count's share in percent.
 */
package kd.ssc.hstc.common.workbench.entity;

import java.math.BigDecimal;

public class TaskOverdueRatio {

    /** 已超期 */
    private int countOvered;
    /** 即将超期 */
    private int countToOver;
    /** 未超期 */
    private int countNoOver;
    private BigDecimal percentOvered = BigDecimal.ZERO;
    private BigDecimal percentToOver = BigDecimal.ZERO;
    private BigDecimal percentNoOver = BigDecimal.ZERO;

    public int getCountOvered() {
        return countOvered;
    }

    public void setCountOvered(int countOvered) {
        this.countOvered = countOvered;
    }

    public int getCountToOver() {
        return countToOver;
    }

    public void setCountToOver(int countToOver) {
        this.countToOver = countToOver;
    }

    public int getCountNoOver() {
        return countNoOver;
    }

    public void setCountNoOver(int countNoOver) {
        this.countNoOver = countNoOver;
    }

    public BigDecimal getPercentOvered() {
        return percentOvered;
    }

    public void setPercentOvered(BigDecimal percentOvered) {
        this.percentOvered = percentOvered;
    }

    public BigDecimal getPercentToOver() {
        return percentToOver;
    }

    public void setPercentToOver(BigDecimal percentToOver) {
        this.percentToOver = percentToOver;
    }

    public BigDecimal getPercentNoOver() {
        return percentNoOver;
    }

    public void setPercentNoOver(BigDecimal percentNoOver) {
        this.percentNoOver = percentNoOver;
    }
}
