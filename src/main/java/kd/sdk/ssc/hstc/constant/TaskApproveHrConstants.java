/*
 * Marker implemented by the task-detail extension plug-ins (subclasses of AbstractHRTaskDetailPlugin)
 * that run beside the HR task-detail page's main plug-in. It carries no members; the first commit's
 * plug-ins only implement it.
 */
package kd.sdk.ssc.hstc.constant;

public interface TaskApproveHrConstants {
}
