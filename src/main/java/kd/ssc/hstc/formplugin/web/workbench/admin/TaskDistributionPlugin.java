/*
 * Builds a workbench card that summarises task distribution for a shared-service centre: headline
 * to-do counts, a bill-type ranking, per-person duty cards and a seven-day bar/line chart.
 * queryAndShowData is the single refresh path. It builds one QFilter and runs two task queries:
 * open tasks, and tasks created in the last seven days. It fetches duty staff, then calls
 * dealWithTop, dealWithToDoTask, dealWithDistribution and dealWithChart in that order.
 * dealWithDistribution stores the on-duty and off-duty person lists as JSON in the page cache, so
 * a duty-tab switch re-renders from the cache without querying. Hyperlinks on the cards open the
 * task administration list, passing a serialized filter.
 */
package kd.ssc.hstc.formplugin.web.workbench.admin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.business.task.TaskIndexDataService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.formplugin.web.workbench.WbCardCommonPlugin;
import kd.ssc.hstc.formplugin.web.workbench.common.DutyUserService;
import kd.ssc.hstc.formplugin.web.workbench.common.PersonInfo;
import kd.ssc.hstc.formplugin.web.workbench.common.ToDoTask;
import kd.ssc.hstc.formplugin.web.workbench.common.WorkBenchKDString;
import kd.ssc.hstc.util.ControlUtil;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 任务发放动态
 */
public class TaskDistributionPlugin extends WbCardCommonPlugin implements TabSelectListener {
	/**
	 * Records collection sizes and progress markers for each refresh, which helps trace which
	 * stage of queryAndShowData stopped.
	 */
	private final static Log LOG = LogFactory.getLog(TaskDistributionPlugin.class);

	/**
	 * Registers the duty-tab listener and two card hyperlink listeners. paramMap is created once
	 * here and the same instance is captured by both lambdas, so every list opened from this form
	 * receives that one map as its custom params.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// 值班人员页签
		Tab tab = this.getControl("dutytab");
		tab.addTabSelectListener(this);

		Map<String, Object> paramMap = new HashMap<>();
		// 值班人员卡片
		final CardEntry disCardEntry = this.getView().getControl("disentryentity");
		// Reads the userid of the clicked duty card row. Each count field then maps to a filter
		// and pool type "1"; the state is sent as a parameter only for the to-do and pause
		// columns.
		disCardEntry.addHyperClickListener(hyperLinkClickEvent -> {
			String fieldName = hyperLinkClickEvent.getFieldName();
			int rowIndex = hyperLinkClickEvent.getRowIndex();
			String userId = disCardEntry.getModel().getEntryRowEntity("disentryentity", rowIndex).getString("userid");
			IFormView formView = disCardEntry.getView();
			
			// 按点击的字段确定状态或逾期条件
			QFilter qFilter = null;
			String poolType=null;
			String state=null;
			if ("doingnum".equals(fieldName)) {
				// 待处理
				state=TaskStateEnum.TO_BE_AUDIT.getValue();
				qFilter = new QFilter("state", "=", state);
				
				poolType=TaskPoolTypeEnum.PROCESSING.getValue();
			} else if ("pushnum".equals(fieldName)) {
				// 暂停处理
				poolType=TaskPoolTypeEnum.PROCESSING.getValue();
				state=TaskStateEnum.PAUSE.getValue();
				qFilter = new QFilter("state", "=", state);
			} else if ("overduenum".equals(fieldName)) {
				// 已逾期
				poolType=TaskPoolTypeEnum.PROCESSING.getValue();
				// Overdue is keyed on expirestate, not state. state therefore stays null, and
				// showTaskAdministrateList adds no "state" parameter for this column.
				qFilter = new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue());
			} else {
				// Clicks on any other card field, such as the name or the done count, open
				// nothing.
				return;
			}

			// userid holds the PersonInfo uid written by assignment. When it is empty, the list is
			// not narrowed to a person.
			if (StringUtils.isNotEmpty(userId)) {
				// 按人员过滤
				qFilter.and(new QFilter("personid", "=", Long.parseLong(userId)));
			}

			showTaskAdministrateList(formView, poolType, qFilter, paramMap, null,state);
		});
		
		// 单据Id为点击任务量时需要使用
		final CardEntry billCardEntry = this.getView().getControl("billtypeentryentity");
		// In the bill-type ranking only the count column is a link. It opens pool "1" filtered to
		// that bill type and to the to-do state, and also passes the id as the billtypeid
		// parameter.
		billCardEntry.addHyperClickListener(hyperLinkClickEvent -> {
			String fieldName = hyperLinkClickEvent.getFieldName();
			// 单据分类
			if ("taskbillnum".equals(fieldName)) {
				int rowIndex = hyperLinkClickEvent.getRowIndex();
				String billTypeId = billCardEntry.getModel().getEntryRowEntity("billtypeentryentity", rowIndex)
						.getString("taskbillid");
				// A row without a bill type id opens nothing.
				if (StringUtils.isNotEmpty(billTypeId)) {
					QFilter qFilter = new QFilter("billtype", "=", Long.parseLong(billTypeId));
					IFormView formView=billCardEntry.getView();
					showTaskAdministrateList(formView, TaskPoolTypeEnum.PROCESSING.getValue(), qFilter, paramMap, billTypeId,TaskStateEnum.TO_BE_AUDIT.getValue());
				}
			}
		});
	}

	/**
	 * Calls the parent's beforeBindData rather than this class's override. Creating new data
	 * therefore runs no task query; the query runs when beforeBindData below is reached.
	 */
	@Override
	public void afterCreateNewData(EventObject eventObject) {
		super.beforeBindData(eventObject);
	}
	
	/**
	 * Parent binding runs first, then a full query and redraw of every area of the card.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		this.queryAndShowData();
	}
	
	/**
	 * Any property change triggers the whole refresh, including both task queries and the duty
	 * lookup, because the filters depend on the form's current selections.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		this.queryAndShowData();
	}
	
	/**
	 * Tab switches re-render the duty cards from the JSON that dealWithDistribution cached under
	 * "ondutyinfo" and "offdutyinfo". This shows the counts from the last refresh instead of
	 * querying again.
	 */
	@Override
	public void tabSelected(TabSelectEvent tabSelectEvent) {
		String dutyShowType = this.getDutyShowType();
		// Only the three known tab keys re-render; any other tab leaves the cards as they are.
		if("taballinfo".equals(dutyShowType)||"ondutyinfo".equals(dutyShowType)||"offdutyinfo".equals(dutyShowType)) {
			String cacheInfoOnDuty = getPageCache().get("ondutyinfo");
			String cacheInfoOffDuty = getPageCache().get("offdutyinfo");
			List<PersonInfo> onDutyList=ObjectUtils.getObjectsFromJSONStr(cacheInfoOnDuty,PersonInfo.class);
			List<PersonInfo> offDutyList=ObjectUtils.getObjectsFromJSONStr(cacheInfoOffDuty,PersonInfo.class);
			
			this.assignment(this.getDutyShowType(),onDutyList,offDutyList);
		}
	}
	
	/**
	 * The current tab key of dutytab is also the page-cache key name and the selector used by
	 * assignment.
	 */
	private String getDutyShowType() {
		Tab tab = this.getControl("dutytab");
		return tab.getCurrentTab();
	}

	/**
	 * Chooses the list for the tab: "ondutyinfo" and "offdutyinfo" use one list each. "taballinfo"
	 * appends off-duty after on-duty, so each half keeps its own descending to-do order but the
	 * whole is not re-sorted. For example, on-duty counts [5,2] plus off-duty [7] display as 5, 2,
	 * 7. An unknown key leaves the list empty.
	 */
	private void assignment(String tabKey,List<PersonInfo> onDutyList,List<PersonInfo> offDutyList) {
		List<PersonInfo> dutyShowList = new ArrayList<>();
		if ("ondutyinfo".equals(tabKey)) {
			dutyShowList = onDutyList;
		} else if ("offdutyinfo".equals(tabKey)) {
			dutyShowList = offDutyList;
		} else if ("taballinfo".equals(tabKey)) {
			if(onDutyList!=null) {
				dutyShowList.addAll(onDutyList);
			}
			if(offDutyList!=null) {
				dutyShowList.addAll(offDutyList);
			}
		}
		// A null or empty list hides the filedflex container and clears all card rows, so no cards
		// from a previous render remain.
		if (dutyShowList == null || dutyShowList.isEmpty()) {
			LOG.info("dutyShowList is Empty");
			this.getView().setVisible(Boolean.FALSE, "filedflex");
			AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
			model.deleteEntryData("disentryentity");
			this.getView().updateView("disentryentity");
			return;
		}
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData("disentryentity");
		// The rows are batch-created between beginInit and endInit; keep this pairing when adding
		// fields, and call updateView only after endInit.
		model.beginInit();
		this.getView().setVisible(Boolean.TRUE, "filedflex");
		// Field names registered here must match the card entry's fields; each set call below
		// writes one value for one row index.
		TableValueSetter vs = new TableValueSetter();
		vs.addField("userid");
		vs.addField("picturefield");
		vs.addField("username");
		vs.addField("doingnum");
		vs.addField("pushnum");
		vs.addField("overduenum");
		vs.addField("donenum");
		vs.addField("ondutytime");
		final CardEntry cardEntry = this.getView().getControl("disentryentity");
		for (int index = 0; index < dutyShowList.size(); index++) {
			PersonInfo personInfo = dutyShowList.get(index);
			vs.set("userid", personInfo.getUid(), index);
			vs.set("picturefield", personInfo.getPicture(), index);
			vs.set("username", personInfo.getUserName(), index);
			vs.set("doingnum", personInfo.getTodoNum(), index);
			vs.set("pushnum", personInfo.getPauseNum(), index);
			vs.set("overduenum", personInfo.getOverdueNum(), index);
			vs.set("donenum", personInfo.getDoneNum(), index);
			vs.set("ondutytime", personInfo.getDutyTimeStr(), index);
			// On the combined tab, each card shows either the online or the offline label, chosen
			// by workStatus. On single tabs both labels are hidden because the tab already implies
			// the status. The row indices match the rows that batchCreateNewEntryRow creates
			// below.
			if ("taballinfo".equals(tabKey)) {
				if(personInfo.getWorkStatus()) {
					cardEntry.setChildVisible(true, index, "lblonline");
					cardEntry.setChildVisible(false, index, "lbloffline");
				}else {
					cardEntry.setChildVisible(false, index, "lblonline");
					cardEntry.setChildVisible(true, index, "lbloffline");
				}
			}else {
				cardEntry.setChildVisible(false, index, "lblonline");
				cardEntry.setChildVisible(false, index, "lbloffline");
			}
		}
		model.batchCreateNewEntryRow("disentryentity", vs);
		model.endInit();
		this.getView().updateView("disentryentity");
	}
	
	/**
	 * Adds the serialized filter stored in the page cache under "customFilter" to the filter
	 * passed in, changing it in place. Both task queries in queryAndShowData share that object, so
	 * both see the extra condition. A missing or empty entry leaves the filter unchanged.
	 */
	private void setCustomFilter(QFilter defaultQFilter) {
        String customFilterStr = getPageCache().get("customFilter");
        if(kd.bos.dataentity.utils.StringUtils.isNotEmpty(customFilterStr)) {
            QFilter customFilter = QFilter.fromSerializedString(customFilterStr);
            LOG.info("customFilter:{}",customFilter);
            defaultQFilter.and(customFilter);
        }
	}
	
	private void queryAndShowData() {
		long sscId = this.getSscId();
		List<Long> groupIds = this.getUserGroupIdsSelected();
		Set<Long> userGroupIdSet = this.getUserGroupIdSet();
		boolean isSysAdminAndAllRight = this.isSysAdminAndAllRight();

		// The base scope is the centre, the selected user groups, the user's group set and the
		// admin flag.
		QFilter defaultQFilter = TaskIndexDataService.getTaskQFilterForLeaderMulti(sscId, groupIds, userGroupIdSet,
				isSysAdminAndAllRight);
		// Only tasks whose autoprocess is "0" are counted anywhere on this card.
		defaultQFilter.and(new QFilter("autoprocess", "=", "0"));
		
		// 单据分类筛选
		Set<Long> taskbillClassifyIdSet=getTaskbillclassifyIdSet();
		// An empty classification set applies no bill-type restriction.
		if(!taskbillClassifyIdSet.isEmpty()){
			QFilter billtypeFilter=new QFilter("billtype.group","in",taskbillClassifyIdSet);
			defaultQFilter.and(billtypeFilter);
		}
		
		setCustomFilter(defaultQFilter);
		// 任务数据
		DynamicObjectCollection taskArr = TaskService.getInstance().queryTaskData(
				new QFilter[] { defaultQFilter }, "id,personid.id,createtime,billtype.id,billtype.name,state,expirestate",true);

		// preDate7 is midnight seven days before today. If today is a Wednesday, the history
		// covers the previous Wednesday 00:00 onward: the seven chart days plus today.
		Date today = DateUtils.getTodayTruncate();
		Date preDate7 = DateUtils.truncateDate(DateUtils.addDay(today, -7));
		QFilter createTimeQFilter = new QFilter("createtime", ">=", preDate7);
		DynamicObjectCollection hisTaskArr = TaskService.getInstance()
				.queryTaskData(new QFilter[] { defaultQFilter, createTimeQFilter }, "id,personid.id,createtime,billtype,state,expirestate,completetime", false);

		// 值班人员
		Map<String, Tuple<List<PersonInfo>,List<PersonInfo>>> userOfDuty = DutyUserService.getInstance().getUserOfDuty(sscId, groupIds,
				userGroupIdSet);

		LOG.info("taskArr.size():{}, hisTaskArr.length:{}",taskArr == null ? 0 : taskArr.size(),hisTaskArr==null ? 0 : hisTaskArr.size());
		
		// 任务量记录表
		Map<Long, ToDoTask> map = new HashMap<>();

		// 头部数据
		this.dealWithTop(taskArr, userOfDuty, today, map);
		LOG.info("dealWithTop End");
		
		// 处理任务分类的数据
		this.dealWithToDoTask(map);
		LOG.info("dealWithToDoTask End");

		// 值班人员卡片
		this.dealWithDistribution(taskArr, hisTaskArr, today, userOfDuty);
		
		// 任务发送动态数据
		this.dealWithChart(taskArr, hisTaskArr, today);
		LOG.info("dealWithDistribution End");

		LOG.info("kd.ssc.hstc.formplugin.web.workbench.admin.TaskDistributionPlugin.afterCreateNewData End");
	}

	/**
	 * 头部任务量数据
	 * 
	 * @param taskArr
	 * @param userOfDuty
	 * @param today
	 * @param map
	 */
	private void dealWithTop(DynamicObjectCollection taskArr, Map<String, Tuple<List<PersonInfo>,List<PersonInfo>>> userOfDuty, Date today, Map<Long, ToDoTask> map) {
		// Among to-do tasks, add counts those created at or after today's midnight and residue
		// those created before it. A task with no createtime falls in neither, so sum can be lower
		// than the number of to-do tasks.
		int sum = 0;
		int add = 0;
		int residue = 0;
		BigDecimal avg = BigDecimal.ZERO;
		int dutyToday = 0;
		// Only the tuple under key "0" is read, here and in dealWithDistribution. dutyToday counts
		// people in both its lists who have a positive duty time.
		Tuple<List<PersonInfo>,List<PersonInfo>> dutyTuple=userOfDuty.get("0");
		if(dutyTuple!=null) {
			dutyToday = this.onDutyToday(dutyTuple.item1)+this.onDutyToday(dutyTuple.item2);
		}
		if (taskArr != null && !taskArr.isEmpty()) {
			for (DynamicObject dy : taskArr) {
				String state = dy.getString("state");
				boolean toDo = TaskStateEnum.TO_BE_AUDIT.getValue().equals(state);
				if (toDo) {
					Date createTime = dy.getDate("createtime");
					if (createTime != null && createTime.compareTo(today) >= 0) {
						add++;
					}
					if (createTime != null && createTime.compareTo(today) < 0) {
						residue++;
					}

					// 任务分类
					long billTypeid = dy.getLong("billtype.id");
					if (billTypeid != 0) {
						ToDoTask toDoTask = map.getOrDefault(billTypeid, new ToDoTask());
						toDoTask.setId(billTypeid);
						toDoTask.setName(dy.getString("billtype.name"));
						toDoTask.setNum(toDoTask.getNum() + 1);
						map.put(billTypeid, toDoTask);
					}
				}
			}
		}

		sum = add + residue;
		// The average is sum divided by staff on duty, kept to two decimals with HALF_UP. For
		// example, 7 tasks over 3 people gives 2.33. With nobody on duty, avg stays zero instead
		// of dividing by zero.
		if (dutyToday > 0) {
			avg = new BigDecimal(String.valueOf(sum)).divide(new BigDecimal(String.valueOf(dutyToday)), 2,
					RoundingMode.HALF_UP);
		}

		ControlUtil.setLabelText(this.getView(), "todonum", String.valueOf(sum));
		ControlUtil.setLabelText(this.getView(), "addnum", String.valueOf(add));
		ControlUtil.setLabelText(this.getView(), "residuenum", String.valueOf(residue));
		// toPlainString prints the value without exponent notation, for example "2.33", or "0"
		// when no division ran.
		ControlUtil.setLabelText(this.getView(), "avgnum", avg.toPlainString());
	}

	/**
	 * 处理任务分类信息
	 * 
	 * @param map
	 */
	private void dealWithToDoTask(Map<Long, ToDoTask> map) {
		// Clears the ranking table first, so an empty map leaves it empty rather than keeping old
		// rows.
		final AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData("billtypeentryentity");
		model.beginInit();
		if (map != null && !map.isEmpty()) {
			List<ToDoTask> list = new ArrayList<ToDoTask>(map.size());
			Set<Map.Entry<Long, ToDoTask>> entries = map.entrySet();
			for (Map.Entry<Long, ToDoTask> entry : entries) {
				list.add(entry.getValue());
			}
			// 降序
			list.sort((o1, o2) -> Integer.compare(o2.getNum(), o1.getNum()));

			TableValueSetter vs = new TableValueSetter();
			vs.addField("taskbillid");
			vs.addField("taskbill");
			vs.addField("taskbillnum");
			for (int i = 0; i < list.size(); i++) {
				ToDoTask toDoTask = list.get(i);
				vs.set("taskbillid", toDoTask.getId(), i);
				vs.set("taskbill", toDoTask.getName(), i);
				vs.set("taskbillnum", toDoTask.getNum(), i);
			}
			model.batchCreateNewEntryRow("billtypeentryentity", vs);
		}
		model.endInit();
		this.getView().updateView("billtypeentryentity");
	}

	/**
	 * 值班人员数据
	 * 
	 * @param taskArr
	 * @param hisTaskArr
	 * @param today
	 * @param userOfDuty
	 */
	private void dealWithDistribution(DynamicObjectCollection taskArr, DynamicObjectCollection hisTaskArr, Date today, Map<String, Tuple<List<PersonInfo>, List<PersonInfo>>> userOfDuty) {
		Map<Long, Integer> toDoMap = new HashMap<>();
		Map<Long, Integer> pauseMap = new HashMap<>();
		Map<Long, Integer> overdueMap = new HashMap<>();
		this.dealProcessTask(taskArr, toDoMap, pauseMap, overdueMap);
		
		Map<Long, Integer> doneMap = new HashMap<>();
		// doneMap holds today's finished tasks per person, taken from the history query.
		this.dealHisTask(hisTaskArr, today, doneMap);
		
		if (userOfDuty != null && !userOfDuty.isEmpty()) {
			Tuple<List<PersonInfo>, List<PersonInfo>> dutyTuple = userOfDuty.get("0");
			if(dutyTuple!=null) {
				//在岗人员
				List<PersonInfo> onDutyList=dutyTuple.item1;
				for (PersonInfo personInfo:onDutyList) {
					long uid = personInfo.getUid();
					// Counts are written into the PersonInfo objects themselves. People with no
					// tasks get 0 rather than null, which keeps the sort and the card fields
					// numeric.
					personInfo.setTodoNum(toDoMap.getOrDefault(uid, 0));
					personInfo.setPauseNum(pauseMap.getOrDefault(uid, 0));
					personInfo.setOverdueNum(overdueMap.getOrDefault(uid, 0));
					personInfo.setDoneNum(doneMap.getOrDefault(uid, 0));
				}
				// Sorted by to-do count, highest first. This order is what both the cache and the
				// cards show.
				onDutyList.sort(((o1,o2)->Integer.compare(o2.getTodoNum(),o1.getTodoNum())));
				
				// Cached as JSON so that tabSelected can rebuild the cards. Both lists are stored
				// by the end of this branch, before any later tab switch can read them.
				String onDutyInfo = SerializationUtils.toJsonString(onDutyList);
				getPageCache().put("ondutyinfo", onDutyInfo);
				
				// 非在岗人员
				List<PersonInfo> offDutyList=dutyTuple.item2;
				for (PersonInfo personInfo:offDutyList) {
					long uid = personInfo.getUid();
					personInfo.setTodoNum(toDoMap.getOrDefault(uid, 0));
					personInfo.setOverdueNum(overdueMap.getOrDefault(uid, 0));
					personInfo.setPauseNum(pauseMap.getOrDefault(uid, 0));
					personInfo.setDoneNum(doneMap.getOrDefault(uid, 0));
				}
				offDutyList.sort(((o1,o2)->Integer.compare(o2.getTodoNum(),o1.getTodoNum())));
				
				// Renders for whichever duty tab is currently selected.
				assignment(this.getDutyShowType(),onDutyList,offDutyList);
				
				String info = SerializationUtils.toJsonString(offDutyList);
				getPageCache().put("offdutyinfo", info);
				return;
			}
		}

		// 无值班人员数据
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		model.deleteEntryData("disentryentity");
		this.getView().updateView("disentryentity");
	}
	
	/**
	 *待处理任务
	 * @param taskArr
	 * @param toDoMap
	 * @param pauseMap
	 * @param overdueMap
	 */
	private void dealProcessTask(DynamicObjectCollection taskArr, Map<Long, Integer> toDoMap, Map<Long, Integer> pauseMap, Map<Long, Integer> overdueMap) {
		// Each task is counted under its personid.id; the to-do, overdue and pause checks are
		// independent, so one row may add to more than one map.
		if (taskArr != null && !taskArr.isEmpty()) {
			for (DynamicObject dy : taskArr) {
				// 待处理任务
				long userId=dy.getLong("personid.id");
				String state = dy.getString("state");
				boolean toDo = TaskStateEnum.TO_BE_AUDIT.getValue().equals(state);
				if (toDo) {
					Integer toDoNum = toDoMap.getOrDefault(userId, 0);
					toDoMap.put(userId, ++toDoNum);
				}
				// 已逾期
				boolean overdue = ExpireStateEnum.OVERDUE.getValue().equals(dy.getString("expirestate"));
				if (overdue) {
					Integer overdueNum = overdueMap.getOrDefault(userId, 0);
					overdueMap.put(userId, ++overdueNum);
				}
				// 暂停处理
				boolean pause = TaskStateEnum.PAUSE.getValue().equals(state);
				if (pause) {
					Integer pauseNum = pauseMap.getOrDefault(userId, 0);
					pauseMap.put(userId, ++pauseNum);
				}
			}
		}
		
	}
	
	/**
	 * 当天已处理任务
	 * @param hisTaskArr
	 * @param today
	 * @param doneMap
	 */
	private void dealHisTask(DynamicObjectCollection hisTaskArr, Date today, Map<Long, Integer> doneMap) {
		// Counts a task as done today when its createtime is at or after today's midnight and its
		// state is audit passed, audit not passed or processed. Only createtime is compared, so a
		// task created before today is not counted here even if it was completed today.
		if (hisTaskArr != null && !hisTaskArr.isEmpty()) {
			Set<String> stateSet = new HashSet<>();
			stateSet.add(TaskStateEnum.AUDIT_PASSED.getValue());
			stateSet.add(TaskStateEnum.AUDIT_NOTPASSED.getValue());
			stateSet.add(TaskStateEnum.PROCESSED.getValue());
			for (DynamicObject dy : hisTaskArr) {
				Date createTime =dy.getDate("createtime");
				String state = dy.getString("state");
				if(createTime!=null&&createTime.compareTo(today)>=0&&stateSet.contains(state)) {
					long userId=dy.getLong("personid.id");
					Integer doneNum = doneMap.getOrDefault(userId, 0);
					doneMap.put(userId,++doneNum);
				}
			}
		}
	}

	/**
	 * Opens the task_administrate list in a new main tab. The last argument carries whatever state
	 * the caller chose, not only pause, and becomes the "state" parameter when non-empty.
	 * billtypeid is always set, as null for the duty-card links.
	 */
	private void showTaskAdministrateList(IFormView formView,String poolType, QFilter qFilter,
			Map<String, Object> paramMap, String billTypeId,String state) {
		ListShowParameter showParameter = new ListShowParameter();
		showParameter.setFormId("task_administrate");
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setBillFormId("task_task");
		showParameter.getOpenStyle().setTargetKey("_submaintab_");
		showParameter.setCaption(ResManager.loadKDString("任务管理", "WbMyTaskAdminPlugin_0", "ssc-hstc-formplugin"));
		showParameter.setCustomParams(paramMap);
		showParameter.setCustomParam("ServiceAppId", "ssc");
		// 传递 poolType 给任务列表获得页面做过滤
		if(StringUtils.isNotEmpty(poolType)) {
			showParameter.setCustomParam("pooltype", poolType);
		}
		showParameter.setCustomParam("billtypeid", billTypeId);
		if(StringUtils.isNotEmpty(state)) {
		   showParameter.setCustomParam("state",state);
		}
		showParameter.setCustomParam("sscid", this.getSscId());
		List<Long> userGroupIds = this.getUserGroupIdsSelected();
		// The first selected group goes in as usergroupid, and the whole selection goes in as a
		// list of strings.
		if (ObjectUtils.isNotEmpty(userGroupIds)) {
			showParameter.setCustomParam("usergroupid", userGroupIds.get(0));
			showParameter.setCustomParam("cusUserGroupIdList",
					userGroupIds.stream().map(String::valueOf).collect(Collectors.toList()));
		}
		showParameter.setCustomParam("sources", "TaskBusinessManageIndexPlugin");
		// 排除质检样本库中的任务数据
		if (qFilter != null) {
			qFilter.and(new QFilter("qualitysamplelibrary", "=", 0L));

			showParameter.setCustomParam("qfilter", qFilter.toSerializedString());
		}
		showParameter.setHasRight(true);
		formView.showForm(showParameter);
	}
	
	/**
	 * A person counts as on duty if either the group duty time or the personal duty time is
	 * positive.
	 */
	private int onDutyToday(List<PersonInfo> item) {
		int onDuty = 0;
		for (PersonInfo personInfo:item) {
			if (personInfo.getDutyTimeOfGroup() > 0 || personInfo.getDutyTime() > 0) {
				onDuty++;
			}
		}
		return onDuty;
	}
	
	/**
	 *任务发放动态，逐日任务数据
	 * @param taskArr
	 * @param hisTaskArr
	 * @param today
	 */
	private void dealWithChart(DynamicObjectCollection taskArr, DynamicObjectCollection hisTaskArr, Date today) {
		// Builds one entry per day for the seven days before today. day = 1 is yesterday, so the
		// list runs newest first. Each window is [midnight of that day, next midnight); if today
		// is Monday, day = 1 covers Sunday 00:00 to Monday 00:00.
		List<Map<String, String>> chartList = new ArrayList<>(7);
		for (int day = 1; day <= 7; day++) {
			// 统计前7天（不含当天）每天的数据
			Date yesterday0 = DateUtils.truncateDate(DateUtils.addDay(today, -day));
			Date yesterday24 = DateUtils.truncateDate(DateUtils.addDay(today, 1 + (-day)));
			int addtoday = 0;
			int done = 0;
			int yesterdayremain = 0;
			if (taskArr != null && !taskArr.isEmpty()) {
				for (DynamicObject taskDy : taskArr) {
					Date createTime = taskDy.getDate("createtime");
					// New tasks are those created inside the window, counted from both the open
					// and the history collections.
					if (createTime != null && DateUtils.compareToGeLt(createTime, yesterday0, yesterday24)) {
						addtoday++;
					}
					// An open task created before the window start was still pending when that day
					// began, so it counts as carried over for that day.
					if (createTime != null && createTime.compareTo(yesterday0) < 0) {
						yesterdayremain++;
					}
				}
			}
			if (hisTaskArr != null && !hisTaskArr.isEmpty()) {
				for (DynamicObject taskHisDy : hisTaskArr) {
					Date createTime = taskHisDy.getDate("createtime");
					Date completeTime = taskHisDy.getDate("completetime");
					if (createTime != null && DateUtils.compareToGeLt(createTime, yesterday0, yesterday24)) {
						addtoday++;
					}
					// Done is the number of history tasks whose completetime falls inside the
					// window.
					if (completeTime != null && DateUtils.compareToGeLt(completeTime, yesterday0, yesterday24)) {
						done++;
					}
					// History tasks are counted as carried over by DateUtils.compareToGtLe,
					// applied to the window start, the creation time and the completion time.
					if (createTime != null && completeTime != null && DateUtils.compareToGtLe(yesterday0, createTime, completeTime)) {
						yesterdayremain++;
					}
				}
			}
			Map<String, String> chartMap = new HashMap<>(5);
			chartMap.put("weekday", getWeekDay(yesterday0));
			chartMap.put("addtoday", String.valueOf(addtoday));
			chartMap.put("yesterdayremain", String.valueOf(yesterdayremain));
			chartMap.put("done", String.valueOf(done));
			// daysum is the total of the three figures and sets the Y-axis height in setY. For
			// example, 4 new, 6 remaining and 3 done gives 13.
			chartMap.put("daysum", String.valueOf(addtoday + done + yesterdayremain));
			chartList.add(chartMap);
		}
		setChartData(chartList);
	}

	/**
	 * Maps DateUtils.getWeekDay to a label: 1 gives the WeekDay7 text, and 2 to 7 give WeekDay1 to
	 * WeekDay6. Any other value gives an empty string.
	 */
	private String getWeekDay(Date day0) {
		int weekDay = DateUtils.getWeekDay(day0);
		String weekDayStr = "";
		switch (weekDay) {
		case 1:
			weekDayStr = WorkBenchKDString.WeekDay7();
			break;
		case 2:
			weekDayStr = WorkBenchKDString.WeekDay1();
			break;
		case 3:
			weekDayStr = WorkBenchKDString.WeekDay2();
			break;
		case 4:
			weekDayStr = WorkBenchKDString.WeekDay3();
			break;
		case 5:
			weekDayStr = WorkBenchKDString.WeekDay4();
			break;
		case 6:
			weekDayStr = WorkBenchKDString.WeekDay5();
			break;
		case 7:
			weekDayStr = WorkBenchKDString.WeekDay6();
			break;
		}
		return weekDayStr;
	}

	/**
	 * Rebuilds the chart from scratch. dealWithChart always supplies seven entries, so the empty
	 * branch, which binds null, is not reached from this class.
	 */
	private void setChartData(List<Map<String, String>> chartList) {
		Chart customChart = this.getControl("customchartap");
		customChart.clearData();
		if (chartList.isEmpty()) {
			customChart.bindData(null);
			return;
		}
		customChart.setLegendPropValue("selectedMode", Boolean.FALSE);
		customChart.setShowTooltip(true);
		// x 为星期
		Axis xAxis = customChart.createXAxis(null, AxisType.category);
		List<String> xDimensions = new ArrayList<>(chartList.size());
		Integer[] num = new Integer[chartList.size()];
		Integer[] addtoday = new Integer[chartList.size()];
		Integer[] yesterdayremain = new Integer[chartList.size()];
		Integer[] done = new Integer[chartList.size()];
		// Walks the list backwards so the X axis runs oldest to newest. With seven entries, i = 6
		// (seven days ago) lands at index 0 and i = 0 (yesterday) at index 6.
		for (int i = chartList.size() - 1; i >= 0; i--) {
			Map<String, String> chartMap = chartList.get(i);
			xDimensions.add(chartMap.get("weekday"));
			int index = chartList.size() - 1 - i;
			num[index] = Integer.valueOf(chartMap.get("daysum"));
			addtoday[index] = Integer.valueOf(chartMap.get("addtoday"));
			yesterdayremain[index] = Integer.valueOf(chartMap.get("yesterdayremain"));
			done[index] = Integer.valueOf(chartMap.get("done"));
		}
		xAxis.setCategorys(xDimensions);
		setY(customChart, num);
		setBarSeries(customChart, addtoday, yesterdayremain);
		setLineSeries(customChart, done);
		customChart.refresh();
	}

	/**
	 * The Y maximum comes from the largest daysum through TaskIndexDataService.getBaseYMaxValue.
	 * The tick interval is that maximum divided by 5 with integer division; for example, 50 gives
	 * 10.
	 */
	private void setY(Chart customChart, Integer[] num) {
		Axis taskAmountAxis = customChart.createYAxis(WorkBenchKDString.billName(), AxisType.value);
		// 根据最大值计算Y轴上限
		int currMaxValue = ObjectUtils.isEmpty(num) ? 0 : Collections.max(Arrays.asList(num));
		int yMaxValue = TaskIndexDataService.getBaseYMaxValue(currMaxValue);
		taskAmountAxis.setMax(yMaxValue);
		taskAmountAxis.setInterval(yMaxValue / 5);
		Map<String, Object> axisTick = new HashMap<>();
		axisTick.put("show", Boolean.FALSE);
		axisTick.put("alignWithLabel", Boolean.TRUE);
		axisTick.put("interval", 1);
		taskAmountAxis.setPropValue("axisLine", axisTick);

		taskAmountAxis.setPropValue("nameLocation", "end");
		taskAmountAxis.setPropValue("axisTick", axisTick);
		Map<String, Object> nameTextStyle = new HashMap<>();
		nameTextStyle.put("align", "left");
		// The negative left padding moves the axis name left of its default position.
		nameTextStyle.put("padding", new Integer[] { 0, 0, 0, -18 });
		taskAmountAxis.setPropValue("nameTextStyle", nameTextStyle);
		Map<String, Object> lineStyleMap = new HashMap<>();
		lineStyleMap.put("color", "#666666");
		Map<String, Object> axisLineMap = new HashMap<>();
		axisLineMap.put("lineStyle", lineStyleMap);
		taskAmountAxis.setPropValue("axisLine", axisLineMap);
	}

	/**
	 * The done counts are drawn as an orange line over the bars, not stacked with them.
	 */
	private void setLineSeries(Chart customChart, Integer[] done) {
		String doneName = WorkBenchKDString.doneName();
		LineSeries lineSeries = customChart.createLineSeries(doneName);
		lineSeries.setData(done);
		lineSeries.setLineColor("#FF991C");
		lineSeries.setItemColor("#FF991C");
	}

	/**
	 * Both bar series share the stack name "distack", so each day shows one column with new tasks
	 * and remaining tasks stacked. Its height matches daysum minus done.
	 */
	private void setBarSeries(Chart customChart, Integer[] addtoday, Integer[] yesterdayremain) {
		final String stack = "distack";
		// 当日新增
		String addName = WorkBenchKDString.addName();
		BarSeries barSeries = customChart.createBarSeries(addName);
		barSeries.setBarWidth("20%");
		barSeries.setColor("#40A9FF");
		barSeries.setData(addtoday);
		barSeries.getLabel().setShow(false);
		barSeries.setColor("#40A9FF");
		barSeries.setStack(stack);
		// 昨日剩余
		String remainName = WorkBenchKDString.remainName();
		BarSeries barSeries2 = customChart.createBarSeries(remainName);
		barSeries2.setBarWidth("20%");
		barSeries2.setData(yesterdayremain);
		barSeries2.getLabel().setShow(false);
		barSeries2.setColor("#35CFC6");
		barSeries2.setStack(stack);
		customChart.setShowTooltip(true);
	}

}
