/*
 * Shows the workflow approval record on a task detail form. After new data is created, it reads
 * the task id and history flag from the show parameters and loads the task. The approval record
 * control is bound to the bill id only when the task has a process instance, a real bill id, and a
 * bill type whose external ERP number is KDCC, compared ignoring case.
 */
package kd.ssc.hstc.formplugin.web.detail;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.component.ApprovalRecord;
import kd.ssc.hstc.business.service.TaskService;

public class TaskApproveHrAuditrecordFormPlugin extends AbstractFormPlugin {
	private static final Log LOGGER = LogFactory.getLog(TaskApproveHrAuditrecordFormPlugin.class);

	private static final String UASE_NULL = "userIsNull_";

	@Override
	public void initialize() {
		ControlTypes.register(ApprovalRecord.class);
		super.initialize();
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// Both parameters are required, and a missing one fails on toString before the try block,
		// so it is not caught below.
		long taskid = Long.parseLong(formShowParameter.getCustomParam("taskid").toString());
		boolean isHist = Boolean.parseBoolean(formShowParameter.getCustomParam("isHist").toString());

		try {
			if (taskid > 0) {
				DynamicObject taskDy = TaskService.getInstance().queryTaskDataForRealBill(taskid, !isHist);
				String billidStr = TaskService.getInstance().queryRealBillId(taskDy);
				if (taskDy.get("procinstid") != null && StringUtils.isNotEmpty(billidStr)) {
					String externalerpNum = taskDy.getString("billtype.externalerp.number");
					if (StringUtils.equalsIgnoreCase("KDCC", externalerpNum)) {
						setAuditRecord(billidStr);
					}
				}
			}
		} catch (Exception e1) {
			LOGGER.error("setAuditRecord error!", e1);
			// Only errors whose message starts with userIsNull_ become a user message. Any other
			// error, including one with no message, is rethrown wrapped in a KDException.
			if (e1.getMessage() == null || !e1.getMessage().startsWith(UASE_NULL)) {
				throw new KDException(BosErrorCode.fulltextException, new Object[] { e1 });
			}

			// The part after the underscore fills the placeholder: userIsNull_1001 splits into two
			// parts and yields 1001, while userIsNull_ alone yields one part and an empty string.
			String[] mesgs = e1.getMessage().split("_");
			this.getView()
					.showMessage(
							String.format(
									ResManager.loadKDString("获取系统用户%s失败，请联系管理员处理。",
											"TaskApproveHrAuditrecordFormPlugin_0", "ssc-hstc-formplugin",
											new Object[0]),
									mesgs.length > 1 ? mesgs[1] : ""));
		}
	}

	/**
	 * 
	 * @param billid
	 *            单据id
	 */
	private void setAuditRecord(String billid) {
		Map<String, Object> parameters = new HashMap(16);
		parameters.put("isPC", "true");
		ApprovalRecord approvalrecordap = (ApprovalRecord) this.getControl("approvalrecordap");
		approvalrecordap.setParameters(parameters);
		approvalrecordap.setBusinessKey(billid);
	}

}
