/*
 * Common base of the registration (HDM) task lists. The batch registration list fills its own
 * number column; the task list behaviour they share comes from the business task list base.
 */
package kd.ssc.hstc.formplugin.web.hdm.reg;

import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

/**
 * 登记任务列表基类
 */
public class RegBaseBillList extends BizTaskCommonList {
}
