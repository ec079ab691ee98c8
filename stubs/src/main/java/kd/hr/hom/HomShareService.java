// Stand-in for the HOM service IShareService: validations of onboarding data, answered from the store.
package kd.hr.hom;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/**
 * validateData("onbrd_checkin_status", {onbrdId}) succeeds while the onboarding bill
 * (hom_onbrdcheckin row) still waits for its check-in: checkinstatus "2" waiting, "4" warned or
 * "5" waiting for confirmation. Answers {"success", "message"}.
 */
public class HomShareService {

    public Map<String, Object> validateData(String type, Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>();
        boolean success = false;
        String message;
        if ("onbrd_checkin_status".equals(type)) {
            Object onbrdId = params == null ? null : params.get("onbrdId");
            DynamicObject bill = onbrdId == null ? null : DataStore.find("hom_onbrdcheckin", onbrdId);
            String status = bill == null ? null : bill.getString("checkinstatus");
            success = "2".equals(status) || "4".equals(status) || "5".equals(status);
            message = bill == null ? "入职单不存在。" : (success ? "" : "入职单的报到状态已变更，不能办理。");
        } else {
            message = "unknown validation: " + type;
        }
        result.put("success", success);
        result.put("message", message);
        return result;
    }
}
