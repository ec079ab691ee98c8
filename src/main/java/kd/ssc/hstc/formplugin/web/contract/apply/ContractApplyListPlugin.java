/*
 * Common base of the contract apply task lists (contract change and contract termination). Each
 * subclass marks its own head-portrait columns and sets its own order; the shared task list
 * behaviour comes from the contract handling list base.
 */
package kd.ssc.hstc.formplugin.web.contract.apply;

import kd.ssc.hstc.formplugin.web.contract.common.ContractHandCommonListPlugin;

/**
 * 合同申请任务列表基类
 */
public class ContractApplyListPlugin extends ContractHandCommonListPlugin {
}
