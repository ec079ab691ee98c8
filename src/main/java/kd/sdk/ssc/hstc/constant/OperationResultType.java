/*
 * How a handled task ends, passed to TaskHandleService under the parameter key
 * "operationResultType": PROCESSED ("processed") completes the task as handled, TERMINATED
 * ("terminated") ends it as terminated.
 */
package kd.sdk.ssc.hstc.constant;

public enum OperationResultType {

    /** 已处理 */
    PROCESSED("processed"),
    /** 已终止 */
    TERMINATED("terminated");

    private final String value;

    OperationResultType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
