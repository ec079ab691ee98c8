// Stand-in for the host platform: builds an app log entry for an operation on a view.
package kd.bos.ext.ssc.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;

public class LogBuildUtil {

    /**
     * A log for the current user: app = the view's "ServiceAppId" custom param or the form id's
     * prefix before '_', object = bizObjId (else the view's entity), org = orgId (else the
     * request's org).
     */
    public static AppLogInfo buildLogInfo(IFormView view, String opDescription, Long orgId, String bizObjId, String opName) {
        AppLogInfo info = new AppLogInfo();
        String formId = view == null ? null : view.getFormId();
        Object appId = view == null ? null : view.getFormShowParameter().getCustomParam("ServiceAppId");
        if (appId == null && formId != null) {
            appId = formId.contains("_") ? formId.substring(0, formId.indexOf('_')) : formId;
        }
        info.setBizAppID(appId == null ? null : String.valueOf(appId));
        info.setBizObjID(bizObjId != null ? bizObjId : (view == null ? null : view.getEntityId()));
        info.setOpName(opName);
        info.setOpDescription(opDescription);
        RequestContext ctx = RequestContext.getOrCreate();
        info.setOrgID(orgId != null ? orgId : ctx.getOrgId());
        info.setUserID(ctx.getCurrUserId());
        info.setOpTime(new Date());
        info.setClientType("WEB");
        return info;
    }
}
