/*
 * One user's figures for the task-situation card: tasks received, tasks done and done tasks per
 * hour in the current range ("curr") and in the comparison range ("last"). Figures not set read as
 * zero.
 */
package kd.ssc.hstc.common.workbench.entity;

import java.math.BigDecimal;

/**
 * queryData in WbTaskSituationDomainServiceImpl fills every field: the four counts are whole
 * numbers held as BigDecimal, and the two efficiencies come from tasksPerHour.
 */
public class UserTaskSituaton {

    /** 人员ID */
    private Long personid;
    /**
     * Received and done counts of one range are separate tallies, so the tasks done need not be
     * among those received in that range.
     */
    private BigDecimal currReceiveNum = BigDecimal.ZERO;
    private BigDecimal lastReceiveNum = BigDecimal.ZERO;
    private BigDecimal currDoneNum = BigDecimal.ZERO;
    private BigDecimal lastDoneNum = BigDecimal.ZERO;
    /** 处理效率（每小时处理单数） */
    private BigDecimal currEfficiency = BigDecimal.ZERO;
    /**
     * lastEfficiency is computed only from the comparison range's done count and handling time,
     * the same count behind lastDoneNum.
     */
    private BigDecimal lastEfficiency = BigDecimal.ZERO;

    /**
     * personid has no default and stays null until set; queryData sets it to the same id it uses
     * as the result map key.
     */
    public Long getPersonid() {
        return personid;
    }

    public void setPersonid(Long personid) {
        this.personid = personid;
    }

    public BigDecimal getCurrReceiveNum() {
        return currReceiveNum;
    }

    /**
     * Setters store the value as given, so passing null replaces the zero default.
     */
    public void setCurrReceiveNum(BigDecimal currReceiveNum) {
        this.currReceiveNum = currReceiveNum;
    }

    public BigDecimal getLastReceiveNum() {
        return lastReceiveNum;
    }

    public void setLastReceiveNum(BigDecimal lastReceiveNum) {
        this.lastReceiveNum = lastReceiveNum;
    }

    public BigDecimal getCurrDoneNum() {
        return currDoneNum;
    }

    public void setCurrDoneNum(BigDecimal currDoneNum) {
        this.currDoneNum = currDoneNum;
    }

    public BigDecimal getLastDoneNum() {
        return lastDoneNum;
    }

    public void setLastDoneNum(BigDecimal lastDoneNum) {
        this.lastDoneNum = lastDoneNum;
    }

    public BigDecimal getCurrEfficiency() {
        return currEfficiency;
    }

    public void setCurrEfficiency(BigDecimal currEfficiency) {
        this.currEfficiency = currEfficiency;
    }

    public BigDecimal getLastEfficiency() {
        return lastEfficiency;
    }

    public void setLastEfficiency(BigDecimal lastEfficiency) {
        this.lastEfficiency = lastEfficiency;
    }
}
