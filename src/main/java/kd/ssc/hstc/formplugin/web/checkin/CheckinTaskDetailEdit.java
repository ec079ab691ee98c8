/*
 * Controls a check-in task detail page at three points. Before the form opens, a task from pool
 * type "1" has its linked record checked through a remote HR validation, and a failed check
 * cancels the opening with the returned message. When one of four task buttons is pressed, the
 * task must still be in the handling state and must pass the pre-handling checks; the breakup
 * button skips those checks. The business operation then runs on the child page through
 * TaskCommonService. When the child view closes with a successful result, the after-handling step
 * runs, the parent view is notified and refreshed, and this detail view closes.
 */
package kd.ssc.hstc.formplugin.web.checkin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.sdk.ssc.hstc.common.TaskHandleService;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.servicehelper.HRServiceHelper;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

public class CheckinTaskDetailEdit extends AbstractHRTaskDetailPlugin {

    private static final     Log     LOGGER                              = LogFactory.getLog(CheckinTaskDetailEdit.class);
    private static final     String  BTN_CONFIRMCHECKIN                  = "btn_confirmcheckin";
    private static final     String  BTN_CONFIRMHASCHECKIN               = "btn_confirmhascheckin";
    //任务超期

    private static final     String  BTN_CHECKINOVERDUE                  = "btn_checkinoverdue";
    //任务拆分
    private static final     String  BTN_BREAKUP                  = "breakup";


    @Override
	public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // The pool type is read as a string, and only the exact value "1" triggers the validation.
        // Any other value, including a missing parameter, opens the form without a check.
        String  pooltype = ObjectUtils.getStringValOfObject(formShowParameter.getCustomParam("pooltype"));
        if(TaskPoolTypeEnum.PROCESSING.getValue().equals(pooltype)) {
            Long taskId = ObjectUtils.getLongValOfObject(formShowParameter.getCustomParam("taskid"));
            //查询待办任务
            QFilter idFilter = new QFilter("id", "=", taskId);
            DynamicObject[] taskInfos = TaskService.getInstance().queryTask("billlongid", new QFilter[]{idFilter});

            Map<String, Object> params = Maps.newHashMapWithExpectedSize(16);

            // The task's billlongid is sent as onbrdId to the "onbrd_checkin_status" validation.
            params.put("onbrdId", taskInfos[0].get("billlongid"));
            Map<String, Object> resultMap = (Map<String, Object>)HRServiceHelper.invokeHRHomService(
                    "IShareService", "validateData", new Object[]{"onbrd_checkin_status",params});
            // A false or missing success flag cancels the opening, and the form shows the returned
            // message instead.
            boolean ifSuccess = ObjectUtils.getBooleanValOfObject(resultMap.get("success"));
            String msg = ObjectUtils.getStringValOfObject(resultMap.get("message"));
            if(!ifSuccess) {
                args.setCancel(true);
                args.setCancelMessage(msg);
            }
        }
	}

    //任务完成操作校验
    @Override
    public boolean callOperation(IFormView currentView, String entityNumber, String opNumber, Long bizActivityId,
                                 Map<String, Object> paramsMap) {
        String childPageId = ObjectUtils.getStringValOfObject(paramsMap.get("childPageId"));
        LOGGER.info("callOperation：{}, bizActivityId:{}, paramsMap:{}, entityNumber:{}, childPageId:{}",opNumber,
                bizActivityId,paramsMap, entityNumber, childPageId);

		// Only these four operation numbers are handled here; every other operation goes to the
		// superclass.
		if (BTN_CONFIRMCHECKIN.equals(opNumber) || BTN_CONFIRMHASCHECKIN.equals(opNumber)|| BTN_CHECKINOVERDUE.equals(opNumber)
                || BTN_BREAKUP.equals(opNumber)) {
            //校验待办任务是否处于处理状态
            Long taskId = getTaskId();
            LOGGER.info("task begin taskId：{}", taskId);
            // If the task is no longer being handled, the parent view and this view are refreshed
            // without a tree refresh. The click then returns false, so the operation never runs.
            if (!TaskService.getInstance().opValidateTaskIsHandlingState(currentView, Lists.newArrayList(taskId))) {
                    LOGGER.info("updateCurrentView：{}", taskId);
                    TaskCommonService.getInstance().updateCurrentView(currentView,true,false,false);
                    return false;
            }

            LOGGER.info("before validateBeforeHandling ");

            //校验操作之前的数据状态
            if(!BTN_BREAKUP.equals(opNumber)){
                // Any non-empty error list stops the operation before the business call. Breakup
                // never reaches this check.
                List<String> errors = TaskHandleService.getInstance().validateBeforeHandling(currentView,taskId,new HashMap<>());
                if(!CollectionUtils.isEmpty(errors)){
                    LOGGER.info("validateBeforeHandling errors：{}",errors);
                    return false;
                }
            }

            //调用业务实体的某个实体的操作（常常是任务完成操作）
            Tuple<OperationResult, List<Object>> tuple = TaskCommonService.getInstance()
                    .invokeBizOperationAndSendAction(currentView,
                            entityNumber, childPageId, opNumber, null);
            // The result is true only when the tuple and its OperationResult both exist and the
            // result reports success.
            return tuple != null && tuple.item1 != null && tuple.item1.isSuccess();
        }

		return super.callOperation(currentView, entityNumber, opNumber, bizActivityId, paramsMap);
	}

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        // Only a "childviewclose" action with a Map payload is handled here. Any other close, or a
        // failed result, goes to the superclass callback.
        if("childviewclose".equals(actionId)) {
            TaskCommonService taskCommonService = TaskCommonService.getInstance();
            if(returnData instanceof Map) {
                Map<String, Object> resultMap = (Map<String, Object>)returnData;
                boolean success = ObjectUtils.getBooleanValOfObject(resultMap.get("isSuccess"));
                //如果操作成功，则父模型视图更新，子模型视图关闭。同时，关闭详情页面，并刷新待办任务
                if(success) {
                    IFormView formView = getView();
                    //操作成功，刷新待办任务
                    TaskHandleService.getInstance().doSomethingsAfterHandled(formView,getTaskId(),new HashMap<>());
                    // The parent is fetched without plugins. If it is absent, the notification and
                    // parent refresh are skipped, but this view still closes.
                    IFormView parentView = formView.getViewNoPlugin(formView.getFormShowParameter().getParentPageId());
                    if(parentView != null) {
                        parentView.showSuccessNotification(ObjectUtils.getStringValOfObject(resultMap.get("msg")));
                        formView.sendFormAction(parentView);
                        taskCommonService.updateParentView(formView,true);
                    }
                    //关闭当前视图（顶级视图，即任务详情视图）
                    taskCommonService.closeCurrentView(formView);
                    // Returning here keeps the superclass from handling a close that has already
                    // been processed.
                    return;
                }
            }
        }
        super.closedCallBack(closedCallBackEvent);
    }
}
