/*
 * Deadline state of a task (field "expirestate" of task_task): "0" within its time limit, "1" close
 * to its deadline, "2" overdue.
 */
package kd.ssc.hstc.common;

public enum ExpireStateEnum {

    /** 即将超期 */
    SOON_OVERDUE("1"),
    /** 已超期 */
    OVERDUE("2");

    private final String value;

    ExpireStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
