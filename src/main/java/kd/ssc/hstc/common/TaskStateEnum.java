/*
 * States of a shared-service task (field "state" of task_task and of the task history). Callers
 * compare and filter on getValue(), so a stored state must be one of these texts:
 *
 *   "1" TO_BE_DIS        待分配     waiting to be assigned (pool type "0")
 *   "2" DIS_EXCEPTION    分配异常   automatic assignment failed (pool type "0")
 *   "3" TO_BE_AUDIT      待处理     assigned and waiting for its handler (pool type "1")
 *   "4" PAUSE            暂停       put on hold by its handler (pool type "1")
 *   "5" AUDIT_PASSED     审核通过   approved (pool type "2")
 *   "6" AUDIT_NOTPASSED  审核不通过 rejected (pool type "2")
 *   "7" PROCESSED        已处理     handled (pool type "2")
 *   "8" TERMINATED       已终止     ended without being handled through (pool type "2")
 */
package kd.ssc.hstc.common;

public enum TaskStateEnum {

    TO_BE_DIS("1"),
    DIS_EXCEPTION("2"),
    TO_BE_AUDIT("3"),
    PAUSE("4"),
    AUDIT_PASSED("5"),
    AUDIT_NOTPASSED("6"),
    PROCESSED("7"),
    TERMINATED("8");

    private final String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
