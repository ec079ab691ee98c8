// Stand-in for the host platform: builds an app log entry for an operation on a view.
package kd.bos.ext.ssc.util;

import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;

public class LogBuildUtil {

    /** A log entry: object = bizObjId (else the view's entity), operation name and description. */
    public static AppLogInfo buildLogInfo(IFormView view, String opDescription, Long orgId, String bizObjId, String opName) {
        AppLogInfo info = new AppLogInfo();
        info.setBizObjID(bizObjId != null ? bizObjId : (view == null ? null : view.getEntityId()));
        info.setOpName(opName);
        info.setOpDescription(opDescription);
        return info;
    }
}
