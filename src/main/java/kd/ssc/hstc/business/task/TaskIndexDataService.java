/*
 * Filters and numbers of the workbench cards. Live tasks are task_task rows; processed tasks are
 * read from the task history, whose rows carry completetime. Tasks belong to a user group through
 * their field "usergroup" and to a handler through "personid". The six admin counts run on
 * task_task with exactly the filter the admin card hands to the task_administrate list when that
 * number is clicked, so each count equals the rows the list shows.
 */
package kd.ssc.hstc.business.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.hstc.business.service.TaskService;
import kd.ssc.hstc.common.ExpireStateEnum;
import kd.ssc.hstc.common.TaskPoolTypeEnum;
import kd.ssc.hstc.common.TaskStateEnum;
import kd.ssc.hstc.util.DateUtils;

/**
 * 工作台指标数据服务
 */
public class TaskIndexDataService {

    /**
     * Used both as the number of grid cells on the Y axis and as the default maximum for empty or
     * non-positive input.
     */
    private static final BigDecimal FIVE = new BigDecimal(5);

    /**
     * Holder idiom: the instance is built when getInstance first loads this nested class, and Java
     * runs class initialisation once even under concurrent first calls.
     */
    private static class InstanceHolder {
        private static final TaskIndexDataService INSTANCE = new TaskIndexDataService();
    }

    public static TaskIndexDataService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Y轴最大值：分五格，每格取 1、2、5 乘以10的整数次幂中最小的、使五格不小于当前值者。
     * 例：0→5，3→5，7→10，11→25，26→50，101→250
     */
    public static int getBaseYMaxValue(int currMaxValue) {
        // 整数轴每格至少为1
        return Math.max(5, getBaseYMaxValue(new BigDecimal(currMaxValue)).intValue());
    }

    /** 同 {@link #getBaseYMaxValue(int)}，每格可为小数，例：0.3→0.5，3.456→5 */
    public static BigDecimal getBaseYMaxValue(BigDecimal currMaxValue) {
        // Negative values take this branch too, so any input up to zero yields 5.
        if (currMaxValue == null || currMaxValue.signum() <= 0) {
            return FIVE;
        }
        // Dividing by 5 always terminates in decimal, so this exact divide cannot throw; 11 gives
        // 2.2, and 0.3 gives 0.06.
        BigDecimal minStep = currMaxValue.divide(FIVE);
        // 10的幂：不大于最小步长的最大者
        BigDecimal power = BigDecimal.ONE.scaleByPowerOfTen(minStep.precision() - minStep.scale() - 1);
        // Precision minus scale minus one is the exponent of the leading digit, so power is 1 for
        // 2.2 and 0.01 for 0.06. Step starts there, and the loop below reassigns it.
        BigDecimal step = power;
        // Factor 10 gives the next power, which always exceeds minStep, so the loop always ends
        // with step at least minStep. For 2.2 it tries 1 and 2 and stops at 5; for 0.06 it runs
        // through 0.05 to 0.10.
        for (int factor : new int[]{1, 2, 5, 10}) {
            step = power.multiply(new BigDecimal(factor));
            if (step.compareTo(minStep) >= 0) {
                break;
            }
        }
        // stripTrailingZeros turns 50 into 5E+1 with a negative scale, and setScale(0) restores
        // the plain 50. By contrast, 0.50 becomes 0.5 and keeps its scale.
        BigDecimal max = step.multiply(FIVE).stripTrailingZeros();
        return max.scale() < 0 ? max.setScale(0) : max;
    }

    /** 共享中心的任务 */
    public static QFilter getTaskQFilter(long sscId) {
        return new QFilter("sscid", "=", sscId);
    }

    /** 待分配任务的基础条件：只按共享中心 */
    public static QFilter getWaitDisTaskQFilter(long sscId) {
        return new QFilter("sscid", "=", sscId);
    }

    /** 共享中心任务历史，完成时间在开始日零点至结束日次日零点（不含）之间；为空的一端不限 */
    public static QFilter getTaskHistoryQFilter(long sscId, Date startDate, Date endDate) {
        // The end date is moved on one day before truncation and compared with "<", so the whole
        // end day counts: an end at 09:00 on day D becomes midnight of day D+1, which is excluded.
        return historyFilter(sscId, startDate == null ? null : DateUtils.truncateDate(startDate),
                endDate == null ? null : DateUtils.truncateDate(DateUtils.addDay(endDate, 1)), "<");
    }

    /** 共享中心任务历史，完成时间在两个时刻之间（两端均含） */
    public static QFilter getTaskHistoryQFilterNoTruncate(long sscId, Date startDate, Date endDate) {
        // Unlike the truncating form, both instants are used as given and the upper bound is
        // inclusive.
        return historyFilter(sscId, startDate, endDate, "<=");
    }

    /** 处理量与处理时效：规则同 {@link #getTaskHistoryQFilter(long, Date, Date)} */
    public static QFilter getTaskefficiencyQFilter(Date startDate, Date endDate, Long sscId) {
        // A null center id becomes the condition sscid = 0 instead of failing when unboxed.
        return getTaskHistoryQFilter(sscId == null ? 0L : sscId, startDate, endDate);
    }

    /**
     * endCp chooses the upper comparison ("<" or "<="). A null bound adds no completetime
     * condition, so with both bounds null only the center condition remains.
     */
    private static QFilter historyFilter(long sscId, Date start, Date end, String endCp) {
        QFilter qFilter = new QFilter("sscid", "=", sscId);
        if (start != null) {
            qFilter.and(new QFilter("completetime", ">=", start));
        }
        if (end != null) {
            qFilter.and(new QFilter("completetime", endCp, end));
        }
        return qFilter;
    }

    /**
     * 管理员看板的任务范围：共享中心；选了用户组时为这些用户组的任务；未选时，管理员（有全部权限）不限，
     * 其他人为其管理的用户组的任务
     */
    public static QFilter getTaskQFilterForLeaderMulti(long sscId, List<Long> groupIds, Set<Long> myAdminGroupIds,
            boolean sysAdminAndAllRight) {
        // A non-empty selection overrides both other arguments. With nothing selected,
        // sysAdminAndAllRight leaves only the center condition; otherwise only the valid ids in
        // myAdminGroupIds are allowed.
        QFilter qFilter = new QFilter("sscid", "=", sscId);
        List<Long> selected = toGroupIds(groupIds);
        if (!selected.isEmpty()) {
            qFilter.and(new QFilter("usergroup", "in", selected));
        } else if (!sysAdminAndAllRight) {
            qFilter.and(new QFilter("usergroup", "in", toGroupIds(myAdminGroupIds)));
        }
        return qFilter;
    }

    /** 待分配 */
    public static int getTaskNumWaitAssign(QFilter base) {
        // Wait-assign and assign-error both count the TO_BE_DIS pool and differ only by state.
        return count(base, TaskPoolTypeEnum.TO_BE_DIS, new QFilter("state", "=", TaskStateEnum.TO_BE_DIS.getValue()));
    }

    /** 分配异常 */
    public static int getTaskNumAssignError(QFilter base) {
        return count(base, TaskPoolTypeEnum.TO_BE_DIS, new QFilter("state", "=", TaskStateEnum.DIS_EXCEPTION.getValue()));
    }

    /** 待处理 */
    public static int getTaskNumWaitdeal(QFilter base) {
        return count(base, TaskPoolTypeEnum.PROCESSING, new QFilter("state", "=", TaskStateEnum.TO_BE_AUDIT.getValue()));
    }

    /** 已超期 */
    public static int getTaskNumOutTime(QFilter base) {
        // Overdue is judged by expirestate alone within the PROCESSING pool, so overdue tasks
        // count whatever their state.
        return count(base, TaskPoolTypeEnum.PROCESSING, new QFilter("expirestate", "=", ExpireStateEnum.OVERDUE.getValue()));
    }

    /** 暂停 */
    public static int getTaskNumPending(QFilter base) {
        return count(base, TaskPoolTypeEnum.PROCESSING, new QFilter("state", "=", TaskStateEnum.PAUSE.getValue()));
    }

    /** 今日完成 */
    public static int getTaskNumTodayDone(QFilter base) {
        Date today = DateUtils.getTodayTruncate();
        // Covers today's midnight up to, but not including, the next midnight.
        QFilter done = new QFilter("completetime", ">=", today).and(new QFilter("completetime", "<", DateUtils.addDay(today, 1)));
        return count(base, TaskPoolTypeEnum.PROCESSED, done);
    }

    private static int count(QFilter base, TaskPoolTypeEnum poolType, QFilter condition) {
        // The pool type, the card's own condition and the caller's base scope go in as separate
        // filters, and all of them must hold. The count is the size of the id query result.
        QFilter[] filters = {new QFilter("pooltype", "=", poolType.getValue()), condition, base};
        return QueryServiceHelper.query(TaskService.ENTITY_TASK, "id", filters).size();
    }

    /**
     * 用户范围，规则同五参数方法；不限用户时为null
     */
    public QFilter getUserQFilter(long sscId, List<Long> groupIds, boolean ifShowForLeader, boolean sysAdminAndAllRight) {
        // Hands getUserScope a throwaway list, so only the filter comes back. Unlike the
        // five-argument form, it keeps null for an unrestricted admin leader.
        return getUserScope(sscId, groupIds, ifShowForLeader, sysAdminAndAllRight, new ArrayList<>());
    }

    /**
     * 用户范围（按 personid）：给了用户组时为其成员，以及这些用户组待分配（尚无处理人）的任务；否则非领导看板为当前用户，
     * 领导看板中管理员（有全部权限）不限，其他领导为其任组长的用户组及下级用户组的成员（没有时为当前用户）。
     * 返回的条件自成一组，调用方以 and 并入。
     * 范围内的用户id填入 userIdList（不限时不填）；不限时返回只含共享中心的条件，从不返回null。
     */
    public QFilter getUserQFilter(long sscId, List<Long> groupIds, boolean ifShowForLeader, boolean sysAdminAndAllRight,
            List<Long> userIdList) {
        QFilter qFilter = getUserScope(sscId, groupIds, ifShowForLeader, sysAdminAndAllRight, userIdList);
        // getUserScope yields null only for an admin leader with no groups selected; that case
        // becomes the center-only condition.
        return qFilter == null ? new QFilter("sscid", "=", sscId) : qFilter;
    }

    private QFilter getUserScope(long sscId, List<Long> groupIds, boolean ifShowForLeader, boolean sysAdminAndAllRight,
            List<Long> userIdList) {
        long userId = RequestContext.get().getCurrUserId();
        List<Long> selected = toGroupIds(groupIds);
        List<Long> userIds;
        if (!selected.isEmpty()) {
            // getMemberIds always returns a fresh ArrayList, as does the branch below, so the
            // current user can be appended further down.
            userIds = UserGroupService.getMemberIds(selected);
        } else if (!ifShowForLeader) {
            userIds = new ArrayList<>();
        } else if (sysAdminAndAllRight) {
            return null;
        } else {
            // A leader with no led groups, or only groups without members, ends with an empty list
            // here and falls back to the current user below.
            userIds = UserGroupService.getMemberIds(UserGroupService.getInstance().getLevelGroupIdsForLeader(sscId, userId));
        }
        // The fallback applies only when nothing is selected. Selected groups with no members keep
        // an empty list, which leaves only their waiting-to-be-assigned tasks in range.
        if (selected.isEmpty() && userIds.isEmpty()) {
            userIds.add(userId);
        }
        // userIdList is appended to, not cleared, so any ids already in it stay.
        userIdList.addAll(userIds);
        if (!selected.isEmpty()) {
            // 自左向右：(待分配 AND 所选用户组) OR 成员
            return new QFilter("pooltype", "=", TaskPoolTypeEnum.TO_BE_DIS.getValue()).and("usergroup", "in", selected)
                    .or("personid", "in", userIds);
        }
        // There is no center condition here; the caller's sscid filter scopes the result.
        return new QFilter("personid", "in", userIds);
    }

    /** 有效的用户组id（大于0）；缓存反序列化的数字可能是 Integer */
    private static List<Long> toGroupIds(Collection<?> groupIds) {
        List<Long> ids = new ArrayList<>();
        if (groupIds != null) {
            for (Object id : groupIds) {
                // Both Integer ids from a deserialized cache and Long ids are accepted; zero,
                // negatives, null and other types are dropped. For example, [3 as Integer, "7",
                // 0L, "", null] becomes [3, 7].
                if (id instanceof Number && ((Number) id).longValue() > 0L) {
                    ids.add(((Number) id).longValue());
                } else if (id instanceof String && !((String) id).isEmpty() && Long.parseLong((String) id) > 0L) {
                    ids.add(Long.parseLong((String) id));
                }
            }
        }
        return ids;
    }
}
