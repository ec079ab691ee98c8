/*
 * List plugin for the history of income-proof tasks: each selected row is a task, and bill
 * operations run on the hcss_incomeproofhandle bills that the task history links through
 * billlongid. beforeItemClick checks the user's role for permission-mapped items and cancels if
 * any linked bill no longer exists; itemClick then runs the operation and, for "issued" and
 * "downcustomatt", opens print previews or downloads files through the shared IShareService.
 * "resign" is split across two calls: itemClick validates, caches the selected ids in the page
 * cache under "listSelectedData_resign" and opens a dialog, and closedCallBack reads that cache to
 * run the resign operation. The print-count hyperlink and "viewissuelog" both open the issue log
 * list built by the inherited openIssueLogShowParameter.
 */
package kd.ssc.hstc.formplugin.web.salary.income;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.hstc.business.service.SSCPermissionServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.SWCServiceHelper;
import kd.ssc.hstc.common.constant.HCSSMappingConstant;
import kd.ssc.hstc.common.salary.IncomeConstants;
import kd.ssc.hstc.common.salary.SalaryConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * 历史
 *
 */
public class IncomeTaskHistoryList extends IncomeTaskBaseList implements Serializable {
    private static final Log logger = LogFactory.getLog(IncomeTaskHistoryList.class);

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // The base class builds the columns first, so the person name and number columns already
        // exist when they are pinned.
        super.beforeCreateListColumns(args);
        // 设置固定列
        args.getListColumn("hcss_incomeproofhandle.person.name").setFixed(true);
        args.getListColumn("hcss_incomeproofhandle.person.number").setFixed(true);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        // Only toolbar items in the permission map get the role and existence checks; other items
        // pass through unchanged.
        if (HCSSMappingConstant.HCSS_PERMISSIN_MAP.containsKey(itemKey)) {
            // A failed role check cancels the click and returns at once, so the bill existence
            // query is skipped.
            if (!SSCPermissionServiceHelper.checkRole(HCSSMappingConstant.HCSS_PERMISSIN_MAP, itemKey, this.getView(), "40A+670S4LST", "hcss_incomeproofhandle")) {
                evt.setCancel(true);
                return;
            }

            ListSelectedRowCollection listSelectedData = getSelectedRows();
            // With no selection nothing is checked here; itemClick reports the empty selection for
            // action items.
            if (listSelectedData != null && !listSelectedData.isEmpty()) {
                // 判断这些成员是否存在，如果有不存在的，取消操作
                Set<Long> idSet = listSelectedData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toSet());
                QFilter idFilter = new QFilter("id", "in", idSet);
                DynamicObject[] taskInfos = TaskService.getInstance().queryTaskHistory("id,billlongid", new QFilter[]{idFilter});
                // The set removes duplicate bill ids, so counts compare distinct bills; for
                // example, three tasks on two bills give a set of 2, and the query must return
                // both rows to pass.
                Set<Long> billLongIds = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).collect(Collectors.toSet());
                DynamicObjectCollection bills = QueryServiceHelper.query("hcss_incomeproofhandle", "id", new QFilter[]{new QFilter("id", "in", billLongIds)});
                // A count below the set size means at least one linked bill was deleted, so the
                // user is told to refresh and the click is cancelled.
                if (bills == null || billLongIds.size() != bills.size()) {
                    this.getView().showErrorNotification(ResManager.loadKDString("\u6570\u636e\u5df2\u4e0d\u5b58\u5728\uff0c\u8bf7\u5237\u65b0\u9875\u9762\u3002", "IncomeTaskDetailEdit_8", "ssc-hstc-formplugin", new Object[0]));
                    evt.setCancel(true);
                }
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        ListSelectedRowCollection listSelectedData = getSelectedRows();
        // 执行操作按钮
        if (IncomeConstants.ACTIONID_OPS.contains(itemKey)) {
            if (listSelectedData == null || listSelectedData.isEmpty()) {
                SalaryConstants.showMessage(this.getView(), "select");
                return;
            }
            // 通过任务得到收入证明单id
            Set<Long> idSet = listSelectedData.stream().map(row -> (Long) row.getPrimaryKeyValue()).collect(Collectors.toSet());
            QFilter idFilter = new QFilter("id", "in", idSet);
            DynamicObject[] taskInfos = TaskService.getInstance().queryTaskHistory("id,billlongid", new QFilter[]{idFilter});
            // This array keeps one bill id per task found, duplicates included, and is passed as
            // the primary keys of the bill operation.
            Object[] billLongIds = Arrays.stream(taskInfos).map(dy -> dy.getLong("billlongid")).toArray();

            OperateOption option = OperateOption.create();
            // currbizappid tells the bill operation that it was called from this "hstc" app.
            option.setVariableValue("currbizappid", "hstc");
            OperationResult operationResult = OperationServiceHelper.executeOperate(itemKey, "hcss_incomeproofhandle", billLongIds, option);
            // A null result shows no message, but the "issued" and "downcustomatt" branches below
            // still run.
            if (operationResult != null) {
                if (operationResult.isSuccess()) {
                    IncomeConstants.showMessage(this.getView(), itemKey);
                } else {
                    this.getView().showOperationResult(operationResult);
                }
            }
            // 打开打印页面
            if (itemKey.equals("issued")) {
                Map<String, Object> params = new HashMap(4);
                params.put("pageId", this.getView().getPageId());
                params.put("opNumber", itemKey);
                params.put("operationResult", operationResult);
                Map<String, Object> previewResultMap = (Map) SWCServiceHelper.invokeHCSSService("IShareService", "previewIncomeProof", new Object[]{params});
                if (previewResultMap != null) {
                    List<FormShowParameter> paras = (List) previewResultMap.get("paras");
                    if (!CollectionUtils.isEmpty(paras)) {
                        // Every returned show parameter opens its own form, one per preview.
                        for (FormShowParameter para : paras) {
                            this.getView().showForm(para);
                        }
                    }
                }
            }
            // 有成功数据时才下载
            if ("downcustomatt".equals(itemKey) && operationResult != null && !operationResult.getSuccessPkIds().isEmpty()) {
                Map<String, Object> params = new HashMap(4);
                params.put("successIds", operationResult.getSuccessPkIds());
                Map<String, Object> downUrlsMap = (Map) SWCServiceHelper.invokeHCSSService("IShareService", "downUrls", new Object[]{params});
                List<String> urlList = (List) downUrlsMap.get("data");
                // 逐个下载文件
                urlList.forEach((url) -> {
                    this.getView().download(url);
                });
                IncomeConstants.showMessage(this.getView(), itemKey);
            }
        } else if ("viewissuelog".equals(itemKey)) {
            //使用ListShowParameter
            ListShowParameter parameter = openIssueLogShowParameter(itemKey);

            // A null parameter from the inherited helper means there is no log to show, so nothing
            // opens.
            if (parameter == null) {
                return;
            }

            //打开界面
            this.getView().showForm(parameter);

        } else if ("resign".equals(itemKey)) {
            if (listSelectedData == null || listSelectedData.isEmpty()) {
                SalaryConstants.showMessage(this.getView(), "select");
                return;
            }
            // getBillLongIds packs the selection into the parameter map; its "listSelectedData"
            // entry is read back below.
            Map<String, Object> params = getBillLongIds(listSelectedData, itemKey);
            Map<String, Object> listValidatorMap = (Map) SWCServiceHelper.invokeHCSSService("IShareService", "listValidator", new Object[]{params});
            if (listValidatorMap == null) {
                logger.info("listValidatorMap is null");
                return;
            }
            //获得操作的数据，加入缓存
            Object[] selectIds = ((ListSelectedRowCollection) params.get("listSelectedData")).stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
            getPageCache().put("listSelectedData_resign", SerializationUtils.toJsonString(selectIds));

            FormShowParameter formShowParameter = (FormShowParameter) listValidatorMap.get("data");
            // An error is shown only when validation failed and no form came back; a failed result
            // that still carries a form opens that form.
            if (!(Boolean) listValidatorMap.get("success") && formShowParameter == null) {
                //异常校验
                this.getView().showErrorNotification(String.valueOf(listValidatorMap.get("msg")));
                return;
            }
            // The action id "hcss_dealresign" is the one closedCallBack checks before running the
            // resign operation.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "hcss_dealresign"));
            formShowParameter.setCustomParam("showway", "hstc");
            this.getView().showForm(formShowParameter);
        }
    }

    /**
     * A click on the print-count cell cancels the default hyperlink handling and opens the issue
     * log list instead.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String colKey = args.getFieldName();
        //打印次数字段
        if ("hcss_incomeproofhandle_printnum".equals(colKey)) {
            args.setCancel(true);
            //使用ListShowParameter
            ListShowParameter parameter = openIssueLogShowParameter("viewissuelog");
            if (parameter == null) {
                return;
            }
            //打开界面
            this.getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        //回调获取返回数据
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        if ("hcss_dealresign".equals(actionId)) {
            // The dialog must return a map whose isOk is true; closing it any other way just logs
            // and stops.
            if (returnData == null || !(Boolean) ((Map) returnData).get("isOk")) {
                logger.info("operationResult returnData is null returnData:{}", returnData);
                return;
            }

            OperateOption option = OperateOption.create();
            // The legal entity chosen in the dialog goes to the operation as a JSON string.
            option.setVariableValue("lawentity", JSON.toJSONString(((Map) returnData).get("lawentity")));
            option.setVariableValue("ignoreFlag", "1");
            option.setVariableValue("currbizappid", "hstc");
            String listSelectedDataResignStr = this.getPageCache().get("listSelectedData_resign");
            // An empty or missing cache leaves an empty id array, so the operation runs on no
            // bills.
            Object[] selectedIds = new Object[0];
            if (!StringUtils.isEmpty(listSelectedDataResignStr)) {
                selectedIds = SerializationUtils.fromJsonStringToList(listSelectedDataResignStr, Object.class).toArray();
            }

            // The cached ids are passed as the primary keys of hcss_incomeproofhandle, so "resign"
            // runs on the ids from the validator parameters, not on the current selection.
            OperationResult operationResult = OperationServiceHelper.executeOperate("resign", "hcss_incomeproofhandle", selectedIds, option);
            logger.info("operationResult info:{}", operationResult.getMessage());
            if (operationResult.isSuccess()) {
                IncomeConstants.showMessage(this.getView(), "resign");
            } else {
                this.getView().showOperationResult(operationResult);
            }
        }
    }

}
