/*
 * Common base of the contract handling task lists (contract change, contract termination and the
 * paper-contract signing start list). It adds nothing to the business task list base beyond giving
 * the contract lists one shared parent; the column marking and the ordering are done by each list
 * through ContractService and its own setFilter.
 */
package kd.ssc.hstc.formplugin.web.contract.common;

import kd.ssc.hstc.formplugin.web.common.BizTaskCommonList;

/**
 * 合同办理任务列表基类
 */
public class ContractHandCommonListPlugin extends BizTaskCommonList {
}
