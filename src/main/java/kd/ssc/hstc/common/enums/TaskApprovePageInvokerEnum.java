/*
 * Which page opened the task approval/detail page; passed on to the page so it knows where it was
 * called from.
 */
package kd.ssc.hstc.common.enums;

public enum TaskApprovePageInvokerEnum {

    /** 我的任务列表（任务池） */
    MY_TASK_LIST("mytasklist");

    private final String value;

    TaskApprovePageInvokerEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
