/*
 * Shared-service centers (bos_org rows) where a user holds the view permission of an entity,
 * from the platform's permission service. A permission in every org gives all centers.
 */
package kd.ssc.hstc.business.task;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限组织服务
 */
public class PermService {

    /** 共享中心（组织） */
    public static final String ENTITY_ORG = "bos_org";

    /** 查看权限项 */
    public static final String PERM_ITEM_VIEW = "view";

    private PermService() {
    }

    /** 用户有实体查看权限的共享中心id（升序） */
    public static List<Long> getAllPermSSC(long userId, String appId, String entityNum) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityNum, PERM_ITEM_VIEW);
        List<Long> orgIds = new ArrayList<>();
        if (result.hasAllOrgPerm()) {
            for (DynamicObject org : QueryServiceHelper.query(ENTITY_ORG, "id", new QFilter[0], "id")) {
                orgIds.add(org.getLong("id"));
            }
        } else {
            orgIds.addAll(result.getHasPermOrgs());
            orgIds.sort(null);
        }
        return orgIds;
    }
}
