/*
 * Decisions of the app home page: whether a user sees the leader (admin) home page, and whether
 * the user-group isolation of a center leaves the user unrestricted. The isolation switch is the
 * boolean "usergroupisolation" of the center's hstc_sscparam row (field sscid); without a row the
 * switch is off.
 */
package kd.ssc.hstc.business.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 应用首页服务
 */
public class AppHomeService {

    /** 共享中心参数 */
    public static final String ENTITY_SSCPARAM = "hstc_sscparam";

    private static class InstanceHolder {
        private static final AppHomeService INSTANCE = new AppHomeService();
    }

    public static AppHomeService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 超级管理员，或在某共享中心有管理员首页（hstc_apphomeadmin）查看权限 */
    public boolean ifShowLeaderHomePage(long userId) {
        return PermissionServiceHelper.isSuperUser(userId)
                || ObjectUtils.isNotEmpty(PermService.getAllPermSSC(userId, "hstc", "hstc_apphomeadmin"));
    }

    /**
     * true：用户不受用户组隔离（超级管理员，或共享中心未开启用户组隔离）；false：只看其任组长的用户组
     */
    public boolean checkUserGroupIsolation(long userId, long sscId) {
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return true;
        }
        DynamicObject param = QueryServiceHelper.queryOne(ENTITY_SSCPARAM, "id,usergroupisolation",
                new QFilter[]{new QFilter("sscid", "=", sscId)});
        return param == null || !param.getBoolean("usergroupisolation");
    }
}
