/*
 * Task pool a task sits in (field "pooltype" of task_task): "0" waiting to be assigned, "1" being
 * processed by its handler, "2" processed.
 */
package kd.ssc.hstc.common;

public enum TaskPoolTypeEnum {

    /** 待分配 */
    TO_BE_DIS("0"),
    /** 处理中 */
    PROCESSING("1"),
    /** 已处理 */
    PROCESSED("2");

    private final String value;

    TaskPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
