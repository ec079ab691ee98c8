/*
 * Status of a task data sync record (field "syncstatus" of hstc_taskdatasyncrecord):
 * "0" waiting, "1" syncing, "2" finished, "3" failed. Only a finished record is never synced again.
 */
package kd.ssc.hstc.common.taskdatasync.enums;

public enum TaskRecordSyncStatusEnum {

    /** 同步中 */
    SYNCING("1"),
    /** 同步完成 */
    FINISH("2"),
    /** 同步失败 */
    FAIL("3");

    private final String value;

    TaskRecordSyncStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** 是否同步完成 */
    public static boolean isFinish(String syncStatus) {
        return FINISH.value.equals(syncStatus);
    }
}
