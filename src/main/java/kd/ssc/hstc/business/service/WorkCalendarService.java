/*
 * Work calendars of the shared-service centers (task_workcalendar: ssccenter, and the day entry
 * dateentry with date, level, ssc, usergroup, user, datetype and its time entry timeentry).
 */
package kd.ssc.hstc.business.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 工作日历服务
 */
public class WorkCalendarService {

    public static final String ENTITY_WORKCALENDAR = "task_workcalendar";

    private static class InstanceHolder {
        private static final WorkCalendarService INSTANCE = new WorkCalendarService();
    }

    public static WorkCalendarService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 查询工作日历，分录字段每行一条 */
    public DynamicObjectCollection queryData(String fields, QFilter[] filters) {
        return QueryServiceHelper.query(ENTITY_WORKCALENDAR, fields, filters);
    }
}
