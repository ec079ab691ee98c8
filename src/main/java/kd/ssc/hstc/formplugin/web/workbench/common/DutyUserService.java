/*
 * Builds, for a set of user groups, a seven-day view of who is on duty and how long each enabled
 * user is scheduled to work. getUserOfDuty resolves the groups and collects the distinct enabled
 * users. calculateTime then loads work-calendar rows once at three levels (sharing centre, user
 * group, single user) and replays them per day and per group through dealWithGroup. For each user,
 * the user-level leave and overtime delta is computed first. It is then folded into the group
 * schedule or, when the group has no row that day, into the sharing-centre schedule. Totals are
 * kept in seconds on PersonInfo, rendered as hours and minutes, and users are split by whether
 * they are working right now.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.hstc.business.service.WorkCalendarService;
import kd.ssc.hstc.business.task.UserGroupService;
import kd.ssc.hstc.util.DateUtils;
import kd.ssc.hstc.util.ObjectUtils;

public class DutyUserService {

    private static final Log LOG = LogFactory.getLog(DutyUserService.class);

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches InstanceHolder, and JVM
     * class initialization makes that happen once.
     */
    private static class InstanceHolder {
        private static final DutyUserService INSTANCE = new DutyUserService();
    }

    public static DutyUserService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Calendar times and the current clock time are both parsed with this HH:mm pattern, so they
     * fall on the same epoch day and can be compared and subtracted directly. The formatters are
     * kept per thread, since requests share this singleton.
     */
    private static final ThreadLocal<SimpleDateFormat> SDFTIME = ThreadLocal.withInitial(() -> new SimpleDateFormat("HH:mm"));

    private static final ThreadLocal<SimpleDateFormat> SDF = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd"));

    /**
     * Returns a map keyed "0" to "6", the number of days before today, each holding a Tuple of
     * users marked working at the current moment and everyone else. Only day "0" can fill the
     * first list, because the work flag is set true only when ii is 0. The map is empty when no
     * group or enabled user is found.
     */
    public Map<String, Tuple<List<PersonInfo>, List<PersonInfo>>> getUserOfDuty(
            Long sscId, List<Long> groupIds, Set<Long> userGroupIdSet) {

        Map<String, Tuple<List<PersonInfo>, List<PersonInfo>>> result = new HashMap<>(7);
        //根据过滤条件获取用户组信息
        DynamicObject[] groupArr = getUserGroup(groupIds, userGroupIdSet);
        if (groupArr == null || groupArr.length == 0) {
            return result;
        }

        // Filled by getUserListByGroupId with distinct enabled user ids; calculateTime uses it to
        // restrict the user-level calendar query.
        Set<Long> userIdSet = new HashSet<>();
        //获取用户列表
        List<PersonInfo> list = getUserListByGroupId(groupArr, userIdSet);
        if (list.isEmpty()) {
            return result;
        }

        //获取7天 用户列表，并且把 两个列表中的用户信息及其工作时长计算出来
        Map<String, List<PersonInfo>> map = calculateTime(sscId, groupArr, userIdSet);
        Set<Entry<String, List<PersonInfo>>> entries = map.entrySet();
        Iterator<Entry<String, List<PersonInfo>>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry<String, List<PersonInfo>> next = iterator.next();
            String index = next.getKey();
            List<PersonInfo> personList = next.getValue();
            List<PersonInfo> left = new ArrayList<>();
            List<PersonInfo> right = new ArrayList<>();
            if (personList != null && !personList.isEmpty()) {
                for (PersonInfo personInfo : personList) {
                    // Must run before the status is read: a user whose chosen total is zero or
                    // negative gets workStatus false here, so they always land in the second list.
                    setDutyTimeStr(personInfo);
                    boolean workStatus = personInfo.getWorkStatus();
                    if (workStatus) {
                        left.add(personInfo);
                    } else {
                        right.add(personInfo);
                    }
                }
            }
            result.put(index, new Tuple<List<PersonInfo>, List<PersonInfo>>(left, right));
        }

        return result;

    }

    //开始时间和结束时间（当天工时计算）
    private int diffTime(Date beginTime, Date endTime, Date nowTime) {
        // Returns seconds: the difference is divided by 1000, matching the seconds getDutyTimeStr
        // expects. A null nowTime means a past day, so the whole segment counts; for today the
        // three-argument variant is used and a negative result is clamped to 0.
        if (nowTime == null) {
            //今天之外的工作时长全部要计算
            long diff = DateUtils.diffTime(beginTime, endTime);
            return (int) (diff / 1000);
        }
        //当天工时计算需要扣除当前时间之后的工时
        long diff = DateUtils.diffTime(beginTime, endTime, nowTime);
        if (diff < 0) {
            return 0;
        }
        return (int) (diff / 1000);
    }

    /**
     * A segment counts only when both its ends are non-null, which is how half-day types limit the
     * sum to one half. Example on a past day: 09:00–12:00 and 13:00–18:00 give 10800 + 18000 =
     * 28800 seconds.
     */
    private int workTime(Date amStart, Date amEnd, Date pmStart, Date pmEnd, Date nowTime) {
        int time = 0;
        if (amStart != null && amEnd != null) {
            time = diffTime(amStart, amEnd, nowTime);
        }
        if (pmStart != null && pmEnd != null) {
            time += diffTime(pmStart, pmEnd, nowTime);
        }
        return time;

    }

    /**
     * Keeps only entry rows with a user and usestatus true; a user already in userIdSet is
     * skipped, so someone in several groups appears once. The caller's set is filled as a side
     * effect.
     */
    private List<PersonInfo> getUserListByGroupId(DynamicObject[] groupArr, Set<Long> userIdSet) {

        List<PersonInfo> userList = new ArrayList<>(16);
        for (DynamicObject group : groupArr) {
            DynamicObjectCollection groupUsers = group.getDynamicObjectCollection("entryentity");
            for (DynamicObject groupUser : groupUsers) {
                Object userO = groupUser.get("userfield");
                boolean status = groupUser.getBoolean("usestatus");
                if (userO != null && status) {
                    DynamicObject user = (DynamicObject) userO;
                    long userId = user.getLong("id");
                    if (userIdSet.contains(userId)) {
                        continue;
                    }
                    userIdSet.add(userId);
                    PersonInfo personInfo = new PersonInfo();
                    personInfo.setUid(user.getLong("id"));
                    personInfo.setUserName(user.getString("name"));
                    userList.add(personInfo);
                }
            }
        }
        return userList;
    }

    /**
     * 根据作业中心获取作业中的时区,计算该组内数据,获得组内所有人的
     *
     * @param sscId    作业中心id
     * @param groupArr 用户组信息
     * @param userIdSet 用户id集合
     */
    private Map<String, List<PersonInfo>> calculateTime(Long sscId, DynamicObject[] groupArr, Set<Long> userIdSet) {
        //获取时区
        DynamicObject orgTimezone = InteServiceHelper.getOrgTimezone(sscId);
        // Today's date and the current clock time are read in the sharing centre's time zone; a
        // centre without one uses the server's.
        String zoneTimeNumber = null;
        if (orgTimezone != null) {
            zoneTimeNumber = orgTimezone.getString("number");
        }

        Calendar now = Calendar.getInstance(zoneTimeNumber == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zoneTimeNumber));
        Date date = now.getTime();
        Map<String, List<PersonInfo>> map = new HashMap<>();

        try {
            LOG.info("DutyUserService.calculateTime zoneTimeNumber={}", zoneTimeNumber);
            // The centre's calendar day parsed with yyyy-MM-dd, without the clock part, is today
            // at midnight, the base for the seven-day loop.
            date = SDF.get().parse(String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);

            LOG.info("DutyUserService.calculateTime hour={},minute={}", hour, minute);
            // Rebuilds the current clock time on the same epoch day as the calendar values: 14:35
            // gives 14*3600 + 35*60 = 52500 seconds, rendered by DateUtils.getTimeShow and parsed
            // back with SDFTIME, so seconds are dropped.
            Date nowTime = SDFTIME.get().parse(DateUtils.getTimeShow(hour * 60 * 60 + minute * 60));

            // Today minus six days, so the queries below cover every day the loop visits.
            Date preDate6 = DateUtils.truncateDate(DateUtils.addDay(date, -6));
            //获取用户组的id
            Set<Long> groupIdSet = Arrays.stream(groupArr).map(dd -> dd.getLong("id")).collect(Collectors.toSet());

            //作业中心，用户组，用户级别的排班数据
            DynamicObjectCollection sscCollAll = getData(sscId, null, preDate6, null);
            // Each level is fetched once for the whole window (the sharing-centre query passes
            // null sets) and filtered in memory per day by the other getData overload.
            DynamicObjectCollection groupCollAll = getData(sscId, groupIdSet, preDate6, null);
            DynamicObjectCollection userCollAll = getData(sscId, groupIdSet, preDate6, userIdSet);

            //循环7天
            for (int ii = 0; ii < 7; ii++) {
                // ii counts days back from today; only ii 0 passes nowTime, so today's hours stop
                // at the current time.
                Date curDate = DateUtils.truncateDate(DateUtils.addDay(date, -ii));
                List<PersonInfo> pList = new ArrayList<>(16);
                // Fresh per day and shared by all groups of that day, so a user in several groups
                // accumulates into one PersonInfo.
                Map<Long, PersonInfo> userMap = new HashMap<>();
                //循环用户组
                for (DynamicObject group : groupArr) {
                    dealWithGroup(group, userMap, curDate, nowTime, ii, sscCollAll, groupCollAll, userCollAll);
                } // end for
                Set<Entry<Long, PersonInfo>> entries = userMap.entrySet();
                for (Entry<Long, PersonInfo> next : entries) {
                    pList.add(next.getValue());
                }
                //获取每一天 每个用户组的人员数据
                map.put(String.valueOf(ii), pList);
            }
            LOG.info("DutyUserService.calculateTime, map.size():{}", map.size());
        } catch (Exception e) {
            // Any failure, including a ParseException from a malformed time, is only logged; days
            // already put into the map are returned and later days are missing.
            LOG.info("DutyUserService.calculateTime error={}", e);
        }
        return map;
    }

    /**
     * The order matters: dealDutyTimeOfUser stores the user's overtime-minus-leave delta in
     * dutyTimeOfUser, then dealDutyTime adds it to the group or sharing-centre total and clears
     * it.
     */
    private void dealWithGroup(DynamicObject group, Map<Long, PersonInfo> userMap, Date curDate, Date nowTime, int ii, DynamicObjectCollection sscCollAll, DynamicObjectCollection groupCollAll, DynamicObjectCollection userCollAll) throws ParseException {
        long groupId = group.getLong("id");
        //一个用户组里的用户列表
        DynamicObjectCollection groupUsers = group.getDynamicObjectCollection("entryentity");
        for (DynamicObject groupUser : groupUsers) {
            //用户
            Object userO = groupUser.get("userfield");
            //是否启用
            boolean status = groupUser.getBoolean("usestatus");
            if (userO != null && status) {
                DynamicObject user = (DynamicObject) userO;
                long userId = user.getLong("id");
                // Reuses the PersonInfo another group already built for this user on this day; it
                // is stored back into userMap at the end of the loop.
                PersonInfo personInfo = getPersonInfo(userMap, user, userId);
                //用户 排班
                List<DynamicObject> userList = getData(userCollAll, "3", curDate, groupId, userId);
                dealDutyTimeOfUser(userList, personInfo, nowTime, ii);
                //组 排班
                List<DynamicObject> groupList = getData(groupCollAll, "2", curDate, groupId, userId);
                boolean haveGroup = dealDutyTime(groupList, personInfo, nowTime, true, ii);
                // False means the group list was empty: dutyTimeOfUser is left for the
                // sharing-centre call to consume.
                if (!haveGroup) {
                    //作业中心 排班
                    List<DynamicObject> sscList = getData(sscCollAll, "1", curDate, groupId, userId);
                    dealDutyTime(sscList, personInfo, nowTime, false, ii);
                }
                userMap.put(userId, personInfo);
            }
        }
    }

    //获取对应级别上班工时信息
    private boolean dealDutyTime(List<DynamicObject> calendarList, PersonInfo personInfo, Date nowTime, boolean isGroup, int ii) throws ParseException {
        // Handles group rows (isGroup true) or sharing-centre rows for one day; an empty list
        // keeps the user-level workStatus (overtime now) and reports that this level has no
        // schedule.
        if (calendarList.isEmpty()) {
            return false;
        }

        boolean isWork = false;
        //当天工时
        int dutyTime = 0;
        for (DynamicObject obj : calendarList) {

            // Date types other than "1", "5" and "6" add no time and never set isWork.
            String dateType = obj.getString("dateentry.datetype");

            Date amStart = tranDate(obj, "dateentry.timeentry.begintimeam");
            Date amEnd = tranDate(obj, "dateentry.timeentry.endtimeam");
            Date pmStart = tranDate(obj, "dateentry.timeentry.begintimepm");
            Date pmEnd = tranDate(obj, "dateentry.timeentry.endtimepm");

            //"1"->工作日, "5"->工作日上午 "6"->工作日下午
            if ("1".equals(dateType)) {
                // Only today checks whether the current time lies inside a segment and trims hours
                // after it; past days count whole segments and never mark the user as working.
                if (ii == 0) {
                    if (DateUtils.belongTime(amStart, amEnd, nowTime) || DateUtils.belongTime(pmStart, pmEnd, nowTime)) {
                        isWork = true;
                    }
                    dutyTime += workTime(amStart, amEnd, pmStart, pmEnd, nowTime);
                } else {
                    dutyTime += workTime(amStart, amEnd, pmStart, pmEnd, null);
                }
            } else if ("5".equals(dateType)) {
                if (ii == 0) {
                    if (DateUtils.belongTime(amStart, amEnd, nowTime)) {
                        isWork = true;
                    }
                    dutyTime += workTime(amStart, amEnd, null, null, nowTime);
                } else {
                    dutyTime += workTime(amStart, amEnd, null, null, null);
                }
            } else if ("6".equals(dateType)) {
                if (ii == 0) {
                    boolean pmf = DateUtils.belongTime(pmStart, pmEnd, nowTime);
                    if (pmf) {
                        isWork = true;
                    }
                    dutyTime += workTime(null, null, pmStart, pmEnd, nowTime);
                } else {
                    dutyTime += workTime(null, null, pmStart, pmEnd, null);
                }
            }
        }
        // The flag can only move from false to true here, so a true set by a current overtime
        // segment is kept; leave covering the current time keeps it false.
        if (!personInfo.getWorkStatus() && !personInfo.isOnLeave()) {
            //为false时 才修改
            personInfo.setWorkStatus(isWork);
        }

        //用户的加班时长
        int userTime = personInfo.getDutyTimeOfUser();
        // Example: a group schedule of 28800 plus 7200 overtime gives 36000, stored unless another
        // group of this user already stored more; haveGroup makes setDutyTimeStr show this total.
        if (isGroup) {
            dutyTime += userTime;
            //多个用户组 取最大值
            int dutyTimeOfGroup = personInfo.getDutyTimeOfGroup();
            if (dutyTimeOfGroup < dutyTime) {
                personInfo.setDutyTimeOfGroup(dutyTime);
            }
            //清零
            personInfo.setDutyTimeOfUser(0);
            personInfo.setHaveGroup(true);
        } else {
            // Same max rule, but into dutyTime, which is shown only when no group had a schedule
            // that day.
            dutyTime += userTime;
            //只取最大值
            int dutyTimeOfSsc = personInfo.getDutyTime();
            if (dutyTimeOfSsc < dutyTime) {
                personInfo.setDutyTime(dutyTime);
            }
            //清零
            personInfo.setDutyTimeOfUser(0);
        }
        return true;
    }
    //获取对应级别上班工时信息

    private boolean dealDutyTimeOfUser(List<DynamicObject> userList, PersonInfo personInfo, Date nowTime, int ii) throws ParseException {
        // Type "2" subtracts leave, "3" adds overtime, others are ignored; the result may be
        // negative. An empty list leaves workStatus and dutyTimeOfUser as they were.
        if (userList.isEmpty()) {
            return false;
        }

        boolean isWork = false;
        //用户的加班时长
        int dutyTime = 0;

        //单独用户的工时
        for (DynamicObject obj : userList) {

            String timeType = obj.getString("dateentry.timeentry.timetype");

            Date amStart = tranDate(obj, "dateentry.timeentry.begintimeam");
            Date amEnd = tranDate(obj, "dateentry.timeentry.endtimeam");
            Date pmStart = tranDate(obj, "dateentry.timeentry.begintimepm");
            Date pmEnd = tranDate(obj, "dateentry.timeentry.endtimepm");

            //"2"->请假 "3"->加班
            if ("2".equals(timeType)) {
                int vaTime;
                if (ii == 0) {
                    // Leave covering the current time keeps isWork false and marks the user on
                    // leave, so no group or sharing-centre row sets the flag true that day.
                    if (amStart != null && amEnd != null && DateUtils.belongTime(amStart, amEnd, nowTime)) {
                        isWork = false;
                        personInfo.setOnLeave(true);
                    }
                    if (pmStart != null && pmEnd != null && DateUtils.belongTime(pmStart, pmEnd, nowTime)) {
                        isWork = false;
                        personInfo.setOnLeave(true);
                    }
                    vaTime = workTime(amStart, amEnd, pmStart, pmEnd, nowTime);
                    LOG.info("DutyUserService.dealDutyTimeOfUser user_vatime={}", vaTime);
                } else {
                    vaTime = workTime(amStart, amEnd, pmStart, pmEnd, null);
                }

                // Example: leave 09:00–12:00 on a past day gives -10800, so an 8-hour group day
                // becomes 28800 - 10800 = 18000 seconds.
                dutyTime -= vaTime;

            } else if ("3".equals(timeType)) {
                int otTime;
                if (ii == 0) {
                    if (amStart != null && amEnd != null && DateUtils.belongTime(amStart, amEnd, nowTime)) {
                        isWork = true;
                    }
                    if (pmStart != null && pmEnd != null && DateUtils.belongTime(pmStart, pmEnd, nowTime)) {
                        isWork = true;
                    }
                    otTime = workTime(amStart, amEnd, pmStart, pmEnd, nowTime);
                    LOG.info("DutyUserService.dealDutyTimeOfUser user_otTime={}", otTime);
                } else {
                    otTime = workTime(amStart, amEnd, pmStart, pmEnd, null);
                }

                dutyTime += otTime;
            }
        }
        // A status set by an earlier group stays unless leave covers the current time; an overtime
        // segment covering it sets the flag.
        personInfo.setWorkStatus(isWork || personInfo.getWorkStatus() && !personInfo.isOnLeave());
        personInfo.setDutyTimeOfUser(dutyTime);
        return true;
    }

    /**
     * An empty value yields null, which workTime treats as no segment; a malformed value throws
     * ParseException up to calculateTime.
     */
    private Date tranDate(DynamicObject obj, String key) throws ParseException {
        String time = obj.getString(key);
        if (StringUtils.isEmpty(time)) {
            return null;
        }
        return SDFTIME.get().parse(time);
    }

    /**
     * The sets passed choose the level: groups without users select level "2" rows for those
     * groups, groups with users select level "3" rows, and anything else selects level "1". Every
     * mode is limited to the sharing centre and to dates from preDate6 on.
     */
    private DynamicObjectCollection getData(Long orgId, Set<Long> groupIdSet, Date preDate6, Set<Long> userIdSet) {
        //作业中心
        QFilter filters = new QFilter("ssccenter", "=", orgId);
        if (groupIdSet != null && !groupIdSet.isEmpty() && userIdSet == null) {
            filters.and(new QFilter("dateentry.usergroup", "in", groupIdSet));
            filters.and(new QFilter("dateentry.level", "=", "2"));
        } else if (groupIdSet != null && userIdSet != null) {
            filters.and(new QFilter("dateentry.user", "in", userIdSet));
            filters.and(new QFilter("dateentry.usergroup", "in", groupIdSet));
            filters.and(new QFilter("dateentry.level", "=", "3"));
        } else {
            filters.and(new QFilter("dateentry.level", "=", "1"));
        }
        filters.and(new QFilter("dateentry.date", ">=", preDate6));
        DynamicObjectCollection calendarColl = WorkCalendarService.getInstance()
                .queryData("id,dateentry.id,dateentry.date,dateentry.level,"
                                + "dateentry.ssc,dateentry.usergroup,dateentry.datetype,dateentry.user,dateentry.timeentry.*",
                        new QFilter[]{filters});
        return calendarColl;
    }

    /**
     * Matches rows to curDate by calendar day, ignoring time of day. Level "2" also requires the
     * group, level "3" the group and user; ids compared as decimal strings behave like long
     * equality. An unknown level returns an empty list.
     */
    private List<DynamicObject> getData(DynamicObjectCollection coll, String level, Date curDate, long groupId, long userId) {
        List<DynamicObject> list = new ArrayList<>();
        if (coll == null || coll.isEmpty()) {
            return list;
        }
        for (DynamicObject dy : coll) {
            boolean sameDay = org.apache.commons.lang3.time.DateUtils.isSameDay(dy.getDate("dateentry.date"), curDate);
            if (sameDay) {
                if ("1".equals(level)) {
                    list.add(dy);
                } else if ("2".equals(level)) {
                    long userGroup = dy.getLong("dateentry.usergroup");
                    if (String.valueOf(groupId).equals(String.valueOf(userGroup))) {
                        list.add(dy);
                    }
                } else if ("3".equals(level)) {
                    long userGroup = dy.getLong("dateentry.usergroup");
                    long user = dy.getLong("dateentry.user");
                    if (String.valueOf(groupId).equals(String.valueOf(userGroup)) && String.valueOf(user).equals(String.valueOf(userId))) {
                        list.add(dy);
                    }
                }
            }
        }
        return list;
    }

    /**
     * @param userGroupIdSet 若未传用户组信息，则获取当前用户所属的用户组信息
     */
    private DynamicObject[] getUserGroup(List<Long> groupIds, Set<Long> userGroupIdSet) {
        // Explicit groupIds win; userGroupIdSet is used only when groupIds is empty, and the two
        // are never merged.
        Set<Long> groupIdSet = new HashSet<>();
        if (ObjectUtils.isNotEmpty(groupIds)) {
            groupIdSet.addAll(groupIds);
        } else {
            groupIdSet.addAll(userGroupIdSet);

        }
        return UserGroupService.getInstance().queryUserGroupById(groupIdSet);
    }

    /**
     * Unlike getUserListByGroupId, this also fills the picture; the new object is stored into
     * userMap by dealWithGroup, not here.
     */
    private PersonInfo getPersonInfo(Map<Long, PersonInfo> userMap, DynamicObject user, long userId) {
        PersonInfo personInfo = userMap.get(userId);
        if (personInfo == null) {
            personInfo = new PersonInfo();
            personInfo.setUid(user.getLong("id"));
            personInfo.setUserName(user.getString("name"));
            personInfo.setPicture(user.getString("picturefield"));
        }
        return personInfo;
    }

    /**
     * Shows the largest group total when any group had a schedule that day, otherwise the largest
     * sharing-centre total.
     */
    private void setDutyTimeStr(PersonInfo personInfo) {
        if (personInfo.isHaveGroup()) {
            int dutyTimeOfGroup = personInfo.getDutyTimeOfGroup();
            personInfo.setDutyTimeStr(getDutyTimeStr(personInfo, dutyTimeOfGroup));
        } else {
            int dutyTime = personInfo.getDutyTime();
            personInfo.setDutyTimeStr(getDutyTimeStr(personInfo, dutyTime));
        }
    }

    /**
     * Seconds become whole hours and remaining minutes, dropping leftover seconds: 5430 gives 1
     * hour 30 minutes. A total of zero or less shows zeros and marks the person not working.
     */
    private String getDutyTimeStr(PersonInfo personInfo, int dutyTime) {
        int hour = 0;
        int minute = 0;
        if (dutyTime > 0) {
            hour = dutyTime / 60 / 60;
            minute = (dutyTime / 60) % 60;
        } else {
            personInfo.setWorkStatus(false);
        }

        return WorkBenchKDString.timeStr(hour, minute);
    }
}
