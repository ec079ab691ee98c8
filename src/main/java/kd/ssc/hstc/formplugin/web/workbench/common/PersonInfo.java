/*
 * One person card of the task distribution card: the user, the task counts the card shows, and the
 * duty time of the day. Duty times are seconds: dutyTime from the sharing-centre calendar,
 * dutyTimeOfGroup from the user-group calendars (the largest over the user's groups), and
 * dutyTimeOfUser the user's own overtime minus leave still to be added to one of them. The cards are
 * cached in the page cache as a JSON array of these beans and read back through
 * ObjectUtils.getObjectsFromJSONStr, so every property has a public getter and setter.
 */
package kd.ssc.hstc.formplugin.web.workbench.common;

import java.io.Serializable;

public class PersonInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 用户ID */
    private long uid;
    private String userName;
    /** 头像 */
    private String picture;
    /** 待处理 */
    private Integer todoNum = 0;
    /** 暂停 */
    private Integer pauseNum = 0;
    /** 已超期 */
    private Integer overdueNum = 0;
    /** 今日已处理 */
    private Integer doneNum = 0;
    /** 作业中心排班工时（秒） */
    private int dutyTime;
    /** 用户组排班工时（秒） */
    private int dutyTimeOfGroup;
    /** 个人加班减请假（秒） */
    private int dutyTimeOfUser;
    /** 工时显示文本 */
    private String dutyTimeStr;
    /** 当前是否在岗 */
    private boolean workStatus;
    /** 当天是否有用户组排班 */
    private boolean haveGroup;
    /** 当前是否请假 */
    private boolean onLeave;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getTodoNum() {
        return todoNum;
    }

    public void setTodoNum(Integer todoNum) {
        this.todoNum = todoNum;
    }

    public Integer getPauseNum() {
        return pauseNum;
    }

    public void setPauseNum(Integer pauseNum) {
        this.pauseNum = pauseNum;
    }

    public Integer getOverdueNum() {
        return overdueNum;
    }

    public void setOverdueNum(Integer overdueNum) {
        this.overdueNum = overdueNum;
    }

    public Integer getDoneNum() {
        return doneNum;
    }

    public void setDoneNum(Integer doneNum) {
        this.doneNum = doneNum;
    }

    public int getDutyTime() {
        return dutyTime;
    }

    public void setDutyTime(int dutyTime) {
        this.dutyTime = dutyTime;
    }

    public int getDutyTimeOfGroup() {
        return dutyTimeOfGroup;
    }

    public void setDutyTimeOfGroup(int dutyTimeOfGroup) {
        this.dutyTimeOfGroup = dutyTimeOfGroup;
    }

    public int getDutyTimeOfUser() {
        return dutyTimeOfUser;
    }

    public void setDutyTimeOfUser(int dutyTimeOfUser) {
        this.dutyTimeOfUser = dutyTimeOfUser;
    }

    public String getDutyTimeStr() {
        return dutyTimeStr;
    }

    public void setDutyTimeStr(String dutyTimeStr) {
        this.dutyTimeStr = dutyTimeStr;
    }

    public boolean getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(boolean workStatus) {
        this.workStatus = workStatus;
    }

    public boolean isHaveGroup() {
        return haveGroup;
    }

    public void setHaveGroup(boolean haveGroup) {
        this.haveGroup = haveGroup;
    }

    public boolean isOnLeave() {
        return onLeave;
    }

    public void setOnLeave(boolean onLeave) {
        this.onLeave = onLeave;
    }
}
