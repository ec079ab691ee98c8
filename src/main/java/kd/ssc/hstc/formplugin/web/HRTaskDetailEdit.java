/*
 * Main plug-in of the task-detail forms hstc_taskapprove_acthr / hstc_taskapprove_billhr. The task
 * arrives in the form's custom parameters: "taskid", "activityNumber" (the business entity whose
 * page is shown) and "activityId" (the business bill id; the task's billlongid when missing);
 * "ifProcessing" false opens the business page read-only. After the form is created, the business
 * child page is built for that bill, inside the "bizpanelap" container, with a close callback
 * "childviewclose" to this plug-in; its page id is cached under "childPageId" before the extension
 * plug-ins are asked showCustomBizView (one answering true shows it itself). The business
 * service of the entity may add custom parameters for the child page through
 * "getBizViewParameter". The toolbar buttons configured for the task's bill type and task type are
 * offered to the extensions' getCustomBtnInfos and shown (their item-to-operation keys cached under
 * "btnOpKeys") before the child page, so showCustomBizView may still hide some. A toolbar click
 * becomes callOperation(view, entityNumber, opNumber, bizActivityId, {childPageId}) on each
 * extension, and every close callback addressed to this plug-in is handed on to them. The
 * extensions are the plug-ins of this view that extend AbstractHRTaskDetailPlugin.
 */
package kd.ssc.hstc.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.HSTCServiceHelper;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.formplugin.web.detail.util.BillAttributeControlUtil;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务详情页面主插件
 */
public class HRTaskDetailEdit extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(HRTaskDetailEdit.class);

    /**
     * 页面缓存：业务子页面id
     */
    public static final String CACHE_CHILDPAGEID = "childPageId";
    /**
     * 页面缓存：按钮标识与操作编码（JSON）
     */
    public static final String CACHE_BTNOPKEYS = "btnOpKeys";
    /**
     * 业务子页面所在容器
     */
    public static final String BIZ_PANEL = "bizpanelap";
    /**
     * 业务服务：子页面参数
     */
    public static final String BIZ_VIEW_METHOD = "getBizViewParameter";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        showBizView();
    }

    /**
     * 显示业务子页面，并整理按钮信息
     */
    private void showBizView() {
        IFormView view = getView();
        long taskId = getTaskId();
        String entityNumber = getEntityNumber();
        if (taskId == 0L || ObjectUtils.isEmpty(entityNumber)) {
            log.info("HRTaskDetailEdit.showBizView no task or entity, taskId:{}, entityNumber:{}", taskId, entityNumber);
            return;
        }
        DynamicObject task = queryTask(taskId);
        long bizActivityId = ObjectUtils.getLongValOfObject(view.getFormShowParameter().getCustomParam("activityId"));
        if (bizActivityId == 0L && task != null) {
            bizActivityId = task.getLong("billlongid");
        }

        String childPageId = view.getPageId() + "_bizview";
        BillShowParameter childParameter = new BillShowParameter();
        childParameter.setFormId(entityNumber);
        childParameter.setPageId(childPageId);
        childParameter.setPkId(bizActivityId);
        childParameter.getOpenStyle().setShowType(ShowType.InContainer);
        childParameter.getOpenStyle().setTargetKey(BIZ_PANEL);
        childParameter.setCloseCallBack(new CloseCallBack(this, AbstractHRTaskDetailPlugin.CHILD_VIEW_CLOSE));
        childParameter.setCustomParam("taskid", taskId);
        childParameter.setCustomParam("activityId", bizActivityId);
        Object ifProcessing = view.getFormShowParameter().getCustomParam("ifProcessing");
        boolean readOnly = ifProcessing != null && !ObjectUtils.getBooleanValOfObject(ifProcessing);
        childParameter.setStatus(readOnly ? OperationStatus.VIEW : OperationStatus.EDIT);

        Map<String, Object> rpcResult = getBizViewParameter(taskId, bizActivityId, entityNumber);
        Object customParams = rpcResult.get("customParams");
        if (customParams instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) customParams).entrySet()) {
                childParameter.setCustomParam(String.valueOf(entry.getKey()), entry.getValue());
            }
        }

        // The id is cached first, so extensions can find the child page while it is being shown.
        getPageCache().put(CACHE_CHILDPAGEID, childPageId);
        // The configured buttons are shown first, so an extension may still hide some of them.
        List<Map<String, Object>> buttonInfos = getButtonInfos(task, entityNumber);
        for (AbstractHRTaskDetailPlugin extension : getExtensions()) {
            List<Map<String, Object>> customBtnInfos = extension.getCustomBtnInfos(view, buttonInfos);
            if (customBtnInfos != null) {
                buttonInfos = customBtnInfos;
            }
        }
        applyButtonInfos(buttonInfos);

        boolean shownByExtension = false;
        for (AbstractHRTaskDetailPlugin extension : getExtensions()) {
            if (extension.showCustomBizView(view, taskId, childParameter, rpcResult)) {
                shownByExtension = true;
            }
        }
        if (!shownByExtension) {
            view.showForm(childParameter);
        }
    }

    /**
     * 按钮点击：交给扩展插件执行业务操作
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String opNumber = getOpNumber(evt);
        String entityNumber = getEntityNumber();
        String childPageId = getPageCache().get(CACHE_CHILDPAGEID);
        if (ObjectUtils.isEmpty(opNumber) || ObjectUtils.isEmpty(entityNumber) || ObjectUtils.isEmpty(childPageId)) {
            log.info("HRTaskDetailEdit.itemClick no operation, item:{}, entityNumber:{}, childPageId:{}",
                    evt.getItemKey(), entityNumber, childPageId);
            return;
        }
        long bizActivityId = getBizActivityId(childPageId);
        Map<String, Object> paramsMap = new HashMap<>(2);
        paramsMap.put("childPageId", childPageId);

        for (AbstractHRTaskDetailPlugin extension : getExtensions()) {
            boolean result = extension.callOperation(getView(), entityNumber, opNumber, bizActivityId, paramsMap);
            log.info("HRTaskDetailEdit.itemClick {} on {} by {}: {}", opNumber, entityNumber,
                    extension.getClass().getName(), result);
        }
    }

    /**
     * 关闭回调：交给扩展插件处理
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        for (AbstractHRTaskDetailPlugin extension : getExtensions()) {
            extension.closedCallBack(closedCallBackEvent);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        TaskCommonService.getInstance().beforeClosed(getView(), e);
    }

    /**
     * 同一表单上的任务详情扩展插件
     */
    private List<AbstractHRTaskDetailPlugin> getExtensions() {
        List<AbstractHRTaskDetailPlugin> extensions = new ArrayList<>();
        for (Object plugin : getView().getPlugIns()) {
            if (plugin instanceof AbstractHRTaskDetailPlugin) {
                extensions.add((AbstractHRTaskDetailPlugin) plugin);
            }
        }
        return extensions;
    }

    private long getTaskId() {
        return ObjectUtils.getLongValOfObject(getView().getFormShowParameter().getCustomParam("taskid"));
    }

    private String getEntityNumber() {
        return ObjectUtils.getStringValOfObject(getView().getFormShowParameter().getCustomParam("activityNumber"));
    }

    /**
     * The child page's own show parameter holds the bill id actually shown.
     */
    private long getBizActivityId(String childPageId) {
        IFormView childView = getView().getViewNoPlugin(childPageId);
        if (childView != null) {
            long activityId = ObjectUtils.getLongValOfObject(childView.getFormShowParameter().getCustomParam("activityId"));
            if (activityId != 0L) {
                return activityId;
            }
        }
        long activityId = ObjectUtils.getLongValOfObject(getView().getFormShowParameter().getCustomParam("activityId"));
        if (activityId == 0L) {
            DynamicObject task = queryTask(getTaskId());
            activityId = task == null ? 0L : task.getLong("billlongid");
        }
        return activityId;
    }

    /**
     * 待办任务，或已处理任务的任务历史（已处理时 taskid 为任务历史id）
     */
    private DynamicObject queryTask(long taskId) {
        String fields = "id,billlongid,billtype,tasktypeid";
        QFilter[] filters = new QFilter[]{new QFilter("id", "=", taskId)};
        DynamicObjectCollection tasks = TaskService.getInstance().queryTaskData(filters, fields, true);
        if (ObjectUtils.isEmpty(tasks)) {
            tasks = TaskService.getInstance().queryTaskData(filters, fields, false);
        }
        return ObjectUtils.isEmpty(tasks) ? null : tasks.get(0);
    }

    /**
     * 业务服务返回的子页面信息；没有业务服务时为空
     */
    private Map<String, Object> getBizViewParameter(long taskId, long bizActivityId, String entityNumber) {
        Map<String, Object> rpcResult = new HashMap<>(4);
        try {
            Object result = HSTCServiceHelper.invokeBizOperation(entityNumber, BIZ_VIEW_METHOD,
                    new Object[]{taskId, bizActivityId, entityNumber});
            if (result instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) result).entrySet()) {
                    rpcResult.put(String.valueOf(entry.getKey()), entry.getValue());
                }
            }
        } catch (RuntimeException exception) {
            log.info("HRTaskDetailEdit.getBizViewParameter no biz service for {}: {}", entityNumber, exception.getMessage());
        }
        return rpcResult;
    }

    /**
     * 按单据类型、任务类型配置的按钮，操作编码取自业务单据的表单元数据
     */
    private List<Map<String, Object>> getButtonInfos(DynamicObject task, String entityNumber) {
        List<Map<String, Object>> buttonInfos = new ArrayList<>();
        if (task == null) {
            return buttonInfos;
        }
        try {
            Map<String, Map<String, Object>> needShowButtonAps = BillAttributeControlUtil
                    .getNeedShowButtonAps(task.getLong("billtype"), task.getLong("tasktypeid"));
            if (needShowButtonAps.isEmpty()) {
                return buttonInfos;
            }
            Map<String, Object> btnInfoMap = BillAttributeControlUtil.getBtnInfoMap(entityNumber);
            for (String buttonKey : needShowButtonAps.keySet()) {
                Map<String, Object> buttonInfo = new HashMap<>(4);
                buttonInfo.put("key", buttonKey);
                buttonInfo.put("opkey", buttonKey);
                for (Map.Entry<String, Object> btnInfo : btnInfoMap.entrySet()) {
                    // Button numbers are "toolbar.button"; the configuration keeps only the button.
                    if (btnInfo.getKey().endsWith("." + buttonKey) && btnInfo.getValue() instanceof Map) {
                        Map<?, ?> info = (Map<?, ?>) btnInfo.getValue();
                        if (ObjectUtils.isNotEmpty(info.get("opkey"))) {
                            buttonInfo.put("opkey", info.get("opkey"));
                        }
                        break;
                    }
                }
                buttonInfo.put("visible", Boolean.TRUE);
                buttonInfos.add(buttonInfo);
            }
        } catch (RuntimeException exception) {
            log.error("HRTaskDetailEdit.getButtonInfos", exception);
        }
        return buttonInfos;
    }

    /**
     * Visibility is set only for the buttons that say so; the item-to-operation keys are cached for
     * the toolbar clicks.
     */
    private void applyButtonInfos(List<Map<String, Object>> buttonInfos) {
        Map<String, String> opKeys = new HashMap<>(buttonInfos.size());
        for (Map<String, Object> buttonInfo : buttonInfos) {
            String key = ObjectUtils.getStringValOfObject(buttonInfo.get("key"));
            if (ObjectUtils.isEmpty(key)) {
                continue;
            }
            String opKey = ObjectUtils.getStringValOfObject(buttonInfo.get("opkey"));
            if (ObjectUtils.isNotEmpty(opKey)) {
                opKeys.put(key, opKey);
            }
            Object visible = buttonInfo.get("visible");
            if (visible instanceof Boolean) {
                getView().setVisible((Boolean) visible, key);
            }
        }
        getPageCache().put(CACHE_BTNOPKEYS, SerializationUtils.toJsonString(opKeys));
    }

    /**
     * 操作编码：缓存的按钮配置，其次按钮自身的操作，最后按钮标识
     */
    private String getOpNumber(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        String opKeysStr = getPageCache().get(CACHE_BTNOPKEYS);
        if (ObjectUtils.isNotEmpty(opKeysStr)) {
            Map<?, ?> opKeys = SerializationUtils.fromJsonString(opKeysStr, Map.class);
            Object opKey = opKeys == null ? null : opKeys.get(itemKey);
            if (ObjectUtils.isNotEmpty(opKey)) {
                return String.valueOf(opKey);
            }
        }
        if (ObjectUtils.isNotEmpty(evt.getOperationKey())) {
            return evt.getOperationKey();
        }
        return itemKey;
    }
}
