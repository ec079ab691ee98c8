/*
 * Permission checks of the task plug-ins over the platform's permission service. A super user
 * holds every permission. checkPer and checkRole tell the user when a permission is missing;
 * hasPerm only answers.
 */
package kd.ssc.hstc.business.service;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 共享任务权限校验
 */
public class SSCPermissionServiceHelper {

    private static final Log log = LogFactory.getLog(SSCPermissionServiceHelper.class);

    private SSCPermissionServiceHelper() {
    }

    /** 当前用户是否超级管理员 */
    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }

    /**
     * 用户在应用的实体上是否有该权限项（任一组织）
     */
    public static boolean hasPerm(long userId, String appId, String entityNum, String permItemId) {
        // Passes no organisation, and counts the item as held only when the service returns
        // exactly 1; any other value means no permission.
        return PermissionServiceHelper.checkPermission(userId, null, appId, entityNum, permItemId) == 1;
    }

    /**
     * 当前用户在实体上是否有该权限项（应用取实体标识的前缀，如 hom_waitcheckin 属 hom），无权时提示
     */
    public static boolean checkPer(IFormView view, String entityNum, String permItemId) {
        // With no underscore indexOf gives -1 and with a leading one 0; both keep the whole entity
        // number as the app id, e.g. "abc" gives app "abc".
        int index = entityNum.indexOf('_');
        String appId = index > 0 ? entityNum.substring(0, index) : entityNum;
        return check(view, appId, entityNum, permItemId);
    }

    /**
     * 按操作对应的权限项校验当前用户（操作不在映射中时不校验），无权时提示
     */
    public static boolean checkRole(Map<String, ?> permMap, String opKey, IFormView view, String appId, String entityNum) {
        Object permItemId = permMap == null ? null : permMap.get(opKey);
        // An operation with no mapped permission item, or a null map, passes without any check or
        // message.
        if (permItemId == null) {
            return true;
        }
        // The item id is taken through toString, so the map may hold values of any type.
        return check(view, appId, entityNum, permItemId.toString());
    }

    private static boolean check(IFormView view, String appId, String entityNum, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        // The super user is tested first, so a super user never reaches the permission service or
        // sees the notice.
        if (PermissionServiceHelper.isSuperUser(userId) || hasPerm(userId, appId, entityNum, permItemId)) {
            return true;
        }
        log.info("SSCPermissionServiceHelper no permission, user:{}, entity:{}, permItem:{}", userId, entityNum, permItemId);
        // The entity name falls back to the entity number when the metadata, its display name or
        // its locale value is missing or empty.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNum);
        LocaleString caption = entityType == null ? null : entityType.getDisplayName();
        String entityName = caption == null || ObjectUtils.isEmpty(caption.getLocaleValue()) ? entityNum : caption.getLocaleValue();
        // Likewise the permission item's own id is shown when no name is found for it.
        String permName = PermItemHelper.getPermItemNameById(permItemId);
        view.showErrorNotification(getNoPermTips(entityName, permName == null ? permItemId : permName));
        return false;
    }

    /** 无权限提示 */
    public static String getNoPermTips(String entityName, String permName) {
        return ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "SSCPermissionServiceHelper_0",
                "ssc-hstc-formplugin", entityName, permName);
    }

    /**
     * 页面打开时是否已取消数据及功能权限校验（显示参数 hasRight）；includeParent 时父页面的也算
     */
    public static Boolean checkCancelDataAndFunctionRight(IFormView view, boolean includeParent) {
        FormShowParameter parameter = view.getFormShowParameter();
        // The page's own hasRight flag decides first; the parent is asked only when includeParent
        // is true. The result is never null even though the type is Boolean.
        if (parameter != null && parameter.isHasRight()) {
            return Boolean.TRUE;
        }
        IFormView parentView = includeParent ? view.getParentView() : null;
        // A missing parent view or parent show parameter counts as false.
        return parentView != null && parentView.getFormShowParameter() != null
                && parentView.getFormShowParameter().isHasRight();
    }
}
