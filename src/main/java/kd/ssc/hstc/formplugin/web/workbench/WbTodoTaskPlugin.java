/*
 * Drives a workbench card listing the current user's open tasks, with an entry point for
 * requesting new ones. beforeBindData loads up to MAX_COUNT + 1 of the user's tasks in the current
 * center and fills the card entry with at most MAX_COUNT rows. The more link shows only when the
 * extra row came back, and the request panel only when the center has tasks awaiting assignment.
 * Clicking a subject rechecks the task and opens its detail page, and the more link opens the task
 * pool list. The ask operation opens a modal form whose close callback reports the outcome and
 * writes an application log.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.EventObject;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.ssc.util.LogBuildUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.ssc.hstc.business.repository.TaskRepository;
import kd.ssc.hstc.business.service.TaskLevelService;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.common.TaskCommonService;
import kd.ssc.hstc.util.ObjectUtils;

public class WbTodoTaskPlugin extends WbCardCommonPlugin {
    private static final Log LOGGER = LogFactory.getLog(WbTodoTaskPlugin.class);
    private static final String ENTRYENTITY = "entryentity";

    private static final String LBL_MORE = "lblmore";
    //获取任务操作
    private static final String ACTION_ASKTASK = "action_asktask";
    //卡片里显示的最大记录数
    private static final int MAX_COUNT = 40;
    //获取任务面板
    private static final String FLEXPANEL_ASK = "flexpanel_ask";

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        QFilter qFilter = this.getListQFilter();

        // Ordered by level priority, then receive time, both ascending. Fetching MAX_COUNT + 1
        // rows decides the more link without a count query: 41 rows back shows the link, and
        // initCardEntry drops the 41st.
        DynamicObject[] taskInfos = TaskRepository.getInstance().loadTaskData(
                "id,subject,expirestate,tasklevelid,firstreceivetime,creator",
                new QFilter[]{qFilter}, "tasklevelid.priority asc,receivetime asc", MAX_COUNT + 1);

        this.initCardEntry(taskInfos);

        //判断是否显示更多链接
        if (ObjectUtils.isNotEmpty(taskInfos) && taskInfos.length > MAX_COUNT) {
            this.getView().setVisible(Boolean.TRUE, LBL_MORE);
        } else {
            this.getView().setVisible(Boolean.FALSE, LBL_MORE);
        }

        //是否显示请求分配
        long sscId = this.getSscId();
        // 该共享服务中心待分配任务
        QFilter sscIdFilter = new QFilter("sscid", "=", sscId);
        // Counts the center's tasks in the TO_BE_DIS pool whose state is TO_BE_DIS or
        // DIS_EXCEPTION; one such task is enough to show the ask panel.
        QFilter toDisFilter = new QFilter("pooltype", "=", TaskPoolTypeEnum.TO_BE_DIS.getValue());
        QFilter stateFilter = new QFilter("state", "in",
                new String[]{TaskStateEnum.TO_BE_DIS.getValue(), TaskStateEnum.DIS_EXCEPTION.getValue()});

        int countSSCId = TaskRepository.getInstance().countTask(new QFilter[]{sscIdFilter, toDisFilter, stateFilter});
        if (countSSCId > 0) {
            this.getView().setVisible(Boolean.TRUE, FLEXPANEL_ASK);
        } else {
            this.getView().setVisible(Boolean.FALSE, FLEXPANEL_ASK);
        }
    }

    private void initCardEntry(DynamicObject[] taskInfos) {
        // With no tasks the entry is still emptied and refreshed, so rows from an earlier bind do
        // not linger.
        if (ObjectUtils.isEmpty(taskInfos)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData(ENTRYENTITY);
            this.getView().updateView(ENTRYENTITY);
            return;
        }

        // The value from getMinPriority is a threshold: a row whose tasklevelid.priority is
        // greater hides its tasklevelid child, so threshold 3 with priority 5 hides it and
        // priority 3 shows it.
        int priority = TaskLevelService.getInstance().getMinPriority(this.getSscId());

        CardEntry cardEntry = this.getView().getControl(ENTRYENTITY);
        TableValueSetter vs = new TableValueSetter();
        vs.addField("id");
        vs.addField("subject");
        vs.addField("expirestate");
        vs.addField("tasklevelid");
        vs.addField("firstreceivetime");
        vs.addField("creator");

        // Capped at MAX_COUNT, so the extra row fetched for the more link is never shown; index i
        // is the row index for both the setter and setChildVisible.
        int length = Math.min(taskInfos.length, MAX_COUNT);
        for (int i = 0; i < length; i++) {
            DynamicObject taskInfo = taskInfos[i];
            vs.set("id", taskInfo.getLong("id"), i);
            vs.set("subject", taskInfo.getString("subject"), i);
            vs.set("expirestate", taskInfo.getString("expirestate"), i);
            vs.set("tasklevelid", taskInfo.getLong("tasklevelid.id"), i);
            vs.set("firstreceivetime", taskInfo.getDate("firstreceivetime"), i);
            vs.set("creator", taskInfo.getLong("creator.id"), i);
            if (taskInfo.getInt("tasklevelid.priority") > priority) {
                cardEntry.setChildVisible(false, i, new String[]{"tasklevelid"});
            }
        }

        // Old rows are deleted, then all new rows are created in one batch between beginInit and
        // endInit; the rows keep the order of index i used for visibility above.
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.deleteEntryData(ENTRYENTITY);
        model.beginInit();
        model.batchCreateNewEntryRow(ENTRYENTITY, vs);
        model.endInit();
        this.getView().updateView(ENTRYENTITY);


    }





    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        CardEntry cardEntry = this.getView().getControl(ENTRYENTITY);
        // Only subject hyperlinks are handled; clicks on other fields do nothing.
        cardEntry.addHyperClickListener(hyperLinkClickEvent -> {
            String fieldName = hyperLinkClickEvent.getFieldName();
            if ("subject".equals(fieldName)) {
                int rowIndex = hyperLinkClickEvent.getRowIndex();
                DynamicObject orgRow = cardEntry.getModel().getEntryRowEntity(ENTRYENTITY, rowIndex);
                long taskId = orgRow.getLong("id");

                //先校验该任务当前状态能否被操作
                DynamicObject taskInfo = TaskService.getInstance().getTaskById(
                        "id,tasktypeid.qualityjudge", taskId, true);
                if (taskInfo == null) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("该任务状态已变更。", "WbTodoTaskPlugin_0", "ssc-hstc-formplugin", new Object[0]));
                    cardEntry.getView().updateView();
                    return;
                }

                IFormView formView = cardEntry.getView();
                boolean ifProcessing = true;
                // tasktypeid.qualityjudge selects the detail page: "4" goes to
                // getDetailPageParameter, any other value, null included, to
                // getApproveDetailPageParameter, both with the processing flag true.
                if ("4".equals(taskInfo.getString("tasktypeid.qualityjudge"))) {
                    TaskCommonService.getInstance().getDetailPageParameter(formView, taskId, ifProcessing);
                } else {
                    TaskCommonService.getInstance().getApproveDetailPageParameter(formView, taskId, ifProcessing);
                }
            }
        });
        // Registers the more label so its clicks reach click().
        this.addClickListeners(LBL_MORE);
    }

    /**
     * 分录过滤条件
     */
    private QFilter getListQFilter() {
        long userId = RequestContext.getOrCreate().getCurrUserId();
        long sscId = this.getSscId();

        // Tasks assigned to the current user; the center condition is added only for a non-zero
        // center id, so id 0 lists the user's tasks in every center.
        QFilter qFilter = new QFilter("personid", "=", userId);
        if (sscId != 0) {
            qFilter.and(new QFilter("sscid", "=", sscId));
        }

        return qFilter;
    }




    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();

        if (source instanceof Label) {
            Label label = (Label) source;
            String key = label.getKey();
            if (LBL_MORE.equals(key)) {
                long sscId = this.getSscId();

                // Opens the task pool list for the current center, where tasks beyond the card's
                // rows can be reached.
                ListShowParameter showParameter = TaskCommonService.getInstance().getShowParameterTaskpool(sscId,
                        true, "2", null);
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();

        // Only the ask operation opens the request form; other operations get only the superclass
        // handling.
        if ("ask".equals(key)) {
            this.askTaskOp();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();

        if (ACTION_ASKTASK.equalsIgnoreCase(actionId)) {
            // Return data from the task_taskask form is read as a map from outcome key to message.
            this.askTaskCallBack((Map<String, StringBuffer>) returnData);
        }
    }

    /**
     * 获取任务
     */
    private void askTaskOp() {
        FormShowParameter parameEdit = new FormShowParameter();
        long sscId = this.getSscId();
        // A zero center id stops here with a confirm box, so task_taskask is never opened without
        // a center.
        if (sscId == 0) {
            this.getView().showConfirm(
                    ResManager.loadKDString("无共享中心权限，不能“获取任务”。", "WbTodoTaskPlugin_1", "ssc-hstc-formplugin", new Object[0]),
                    MessageBoxOptions.OK);
            return;
        }

        parameEdit.setFormId("task_taskask");
        parameEdit.getOpenStyle().setShowType(ShowType.Modal);
        // The center id goes as a string under sscid.id; the callback tagged ACTION_ASKTASK routes
        // the returned data to closedCallBack.
        parameEdit.setCustomParam("sscid.id", String.valueOf(sscId));
        CloseCallBack closeCallBack = new CloseCallBack(this, ACTION_ASKTASK);
        parameEdit.setCloseCallBack(closeCallBack);
        this.getView().showForm(parameEdit);
    }


    private void askTaskCallBack(Map<String, StringBuffer> dataMap) {
        // Keys are checked in the order success, parent, local, so if several are present only the
        // first is shown. Success gives a success notice, parent and local give tips, each with
        // duration 3000. A map with none of them shows a generic failure and logs the map.
        if (dataMap != null) {
            if (dataMap.containsKey("success")) {
                StringBuffer message = dataMap.get("success");
                this.getView().showSuccessNotification(message.toString(), 3000);
            } else if (dataMap.containsKey("parent")) {
                StringBuffer message = dataMap.get("parent");
                this.getView().showTipNotification(message.toString(), 3000);
            } else if (dataMap.containsKey("local")) {
                StringBuffer message = dataMap.get("local");
                this.getView().showTipNotification(message.toString(), 3000);
            } else {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("获取任务失败。", "WbTodoTaskPlugin_4", "ssc-hstc-formplugin", new Object[0]));
                LOGGER.info("dataMap:{}", dataMap);
            }

            // 增加日志
            AppLogInfo logInfo = LogBuildUtil.buildLogInfo(this.getView(),
                    ResManager.loadKDString("获取任务操作。", "WbTodoTaskPlugin_2", "ssc-hstc-formplugin", new Object[0]), null,
                    "task_task", ResManager.loadKDString("获取任务", "WbTodoTaskPlugin_3", "ssc-hstc-formplugin", new Object[0]));
            // The operation log is written for every non-null map whatever the outcome; a null map
            // skips both the message and the log.
            LogServiceHelper.addLog(logInfo);

        }

        // The view is refreshed in every case, a null map included.
        this.getView().updateView();
    }

}
