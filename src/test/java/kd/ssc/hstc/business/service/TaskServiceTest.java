package kd.ssc.hstc.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.host.DataStore;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.util.DateUtils;

/** Task reads, the personal card counts, handling-state refusal, permissions and the licence. */
class TaskServiceTest {

    private final TaskService service = TaskService.getInstance();
    private FormView view;

    @BeforeEach
    void setUp() {
        DataStore.clear();
        RequestContext.get().setCurrUserId(1L);
        DataStore.insert("bos_user", "id", 1L, "name", "Ann");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hstc_test");
        view = new FormView(null, parameter);
        // mine, processing: 10 waiting, 11 overdue, 12 paused (group 5), 13 other center, 14 someone else's
        task(10L, 1L, 7L, "1", "3", "0", 5L);
        task(11L, 1L, 7L, "1", "3", "2", 6L);
        task(12L, 1L, 7L, "1", "4", "0", 5L);
        task(13L, 1L, 8L, "1", "3", "0", 5L);
        task(14L, 2L, 7L, "1", "3", "2", 5L);
        task(15L, 1L, 7L, "2", "7", "0", 5L);
        DataStore.insert("task_taskhistory", "sourcetaskid", 15L, "personid", 1L, "sscid", 7L,
                "completetime", DateUtils.addDay(DateUtils.getTodayTruncate(), 0), "billtype", 5L);
        DataStore.insert("task_taskhistory", "sourcetaskid", 16L, "personid", 1L, "sscid", 7L,
                "completetime", new java.util.Date(DateUtils.getTodayTruncate().getTime() - 1000L), "billtype", 6L);
    }

    private static void task(long id, long person, long ssc, String pool, String state, String expire, long billtype) {
        DataStore.insert("task_task", "id", id, "personid", person, "sscid", ssc, "pooltype", pool, "state", state,
                "expirestate", expire, "billtype", billtype, "billlongid", id + 100);
    }

    @Test
    void personalCountsFollowThePoolListRule() {
        assertEquals(3, (int) service.countTaskWaitdeal(7L, null));
        assertEquals(1, (int) service.countTaskOuttime(7L, null));
        assertEquals(1, (int) service.countTaskPending(7L, null));
        assertEquals(1, (int) service.countTaskTodaydone(7L, null));
        assertEquals(1, (int) service.countTaskLastdaydone(7L, null));
        assertEquals(4, (int) service.countTaskWaitdeal(0L, null));
        QFilter other = new QFilter("billtype", "=", 5L);
        assertEquals(2, (int) service.countTaskWaitdeal(7L, other));
        assertEquals(0, (int) service.countTaskLastdaydone(7L, other));
    }

    @Test
    void liveAndHistoryReads() {
        QFilter bySource = new QFilter("sourcetaskid", "in", Arrays.asList(15L, 16L));
        assertEquals(2, service.queryTaskData(new QFilter[]{bySource}, "id,sourcetaskid", false).size());
        assertEquals(0, service.queryTaskData(new QFilter[]{bySource}, "id", true).size());
        assertEquals(110L, service.queryTask("billlongid", new QFilter[]{new QFilter("id", "=", 10L)})[0].getLong("billlongid"));
        assertNull(service.getTaskById("id", 99L, true));
        assertEquals("110", service.queryRealBillId(service.queryTaskDataForRealBill(10L, true)));
        assertEquals("userIsNull_2", assertThrows(IllegalStateException.class, () -> service.queryTaskDataForRealBill(14L, true)).getMessage());
    }

    @Test
    void handlingStateRefusal() {
        assertTrue(service.opValidateTaskIsHandlingState(view, Arrays.asList(10L, 12L)));
        assertFalse(service.opValidateTaskIsHandlingState(view, Arrays.asList(10L, 15L)));
        assertFalse(service.opValidateTaskIsHandlingState(view, Collections.singletonList(99L)));
        assertFalse(service.opValidateTaskIsHandlingState(view, Collections.<Long>emptyList()));
        assertEquals(3, view.getNotices("tip").size());
    }

    @Test
    void permissionsAndLicence() {
        assertFalse(SSCPermissionServiceHelper.checkPer(view, "hom_waitcheckin", "P1"));
        assertEquals(1, view.getNotices("error").size());
        DataStore.insert("perm_userperm", "user", 1L, "app", "hom", "entity", "hom_waitcheckin", "permitem", "P1");
        assertTrue(SSCPermissionServiceHelper.checkPer(view, "hom_waitcheckin", "P1"));
        Map<String, String> permMap = new HashMap<>();
        permMap.put("issued", "P2");
        assertFalse(SSCPermissionServiceHelper.checkRole(permMap, "issued", view, "hcss", "hcss_incomeproofhandle"));
        assertTrue(SSCPermissionServiceHelper.checkRole(permMap, "other", view, "hcss", "hcss_incomeproofhandle"));
        assertFalse(SSCPermissionServiceHelper.hasPerm(1L, "hcss", "hcss_incomeproofhandle", "P2"));
        assertFalse(SSCPermissionServiceHelper.isSuperUser());
        DataStore.find("bos_user", 1L).set("issuperuser", true);
        assertTrue(SSCPermissionServiceHelper.isSuperUser());
        assertTrue(SSCPermissionServiceHelper.checkRole(permMap, "issued", view, "hcss", "hcss_incomeproofhandle"));
        assertFalse(SSCPermissionServiceHelper.checkCancelDataAndFunctionRight(view, false));
        view.getFormShowParameter().setHasRight(true);
        assertTrue(SSCPermissionServiceHelper.checkCancelDataAndFunctionRight(view, false));
        assertFalse(HstcLicenseService.getInstance().checkLicenseByBizObj("hstc_apphomebiz"));
    }
}
