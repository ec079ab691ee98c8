// Stand-in for the HOM service IShowFormService: what to show for an onboarding operation, worked out from the bills and their count.
package kd.hr.hom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;

/**
 * getShowParameterByOp(formId, oper, null, params) answers {"success", "errmsg", "showtype",
 * "formshowparameter" | "confirmmap" {formId, message, option}}. The bills are rows of the entity
 * named by formId (ids in params onbrdIdList or idList); an empty selection or a missing bill fails.
 * One bill gets the single form or a confirmation, several bills the batch form:
 * <ul>
 * <li>hom_waitcheckin/btn_confirmcheckin: hom_onbrdconfirmsingle (one) or hom_onbrdconfirmcount
 * (several); then actionId hom_onbrdconfirmcount with fitIds: hom_onbrdconfirmmulti; then
 * hom_onbrdconfirmmulti with childViewDataObject rows (onbrdid or id): hom_onbrdconfirmresult;</li>
 * <li>hom_waitconfirm/breakup: hom_onbrdbreakup, one bill only;</li>
 * <li>hom_exceptioncheckin/btn_checkinoverdue: a confirmation;</li>
 * <li>hom_invitesendbill/sendinvite: a confirmation (one) or hom_onbrdinviteconfirm (several);
 * actionId sendinvitemulti / remindloginmulti: a success notice for the returned persons;</li>
 * <li>hom_invitesendbill/remindlogin: a confirmation message (one) or hom_remindloginconfirm.</li>
 * </ul>
 */
public class HomShowFormService {

    public Map<String, Object> getShowParameterByOp(String formId, String oper, Object viewData, Map<String, Object> params) {
        String actionId = params == null ? null : (String) params.get("actionId");
        if ("hom_onbrdconfirmcount".equals(actionId)) {
            return form("hom_onbrdconfirmmulti", ids(params.get("fitIds")));
        }
        if ("hom_onbrdconfirmmulti".equals(actionId)) {
            List<Long> ids = new ArrayList<>();
            for (Object row : (Collection<?>) params.get("childViewDataObject")) {
                DynamicObject dy = (DynamicObject) row;
                ids.add(dy.getLong("onbrdid") != 0L ? dy.getLong("onbrdid") : dy.getLong("id"));
            }
            return form("hom_onbrdconfirmresult", ids);
        }
        if ("sendinvitemulti".equals(actionId)) {
            return notice(ids(params.get("waitsendid")), "已发起%s人的电子入职。");
        }
        if ("remindloginmulti".equals(actionId)) {
            return notice(ids(params.get("fitpersonid")), "已提醒%s人登录。");
        }
        List<Long> ids = ids(params == null ? null : (params.containsKey("onbrdIdList") ? params.get("onbrdIdList") : params.get("idList")));
        if (ids.isEmpty()) {
            return fail("请选择入职单。");
        }
        for (Long id : ids) {
            if (DataStore.find(formId, id) == null) {
                return fail("入职单" + id + "不存在。");
            }
        }
        boolean one = ids.size() == 1;
        if ("btn_confirmcheckin".equals(oper)) {
            return form(one ? "hom_onbrdconfirmsingle" : "hom_onbrdconfirmcount", ids);
        }
        if ("breakup".equals(oper)) {
            return one ? form("hom_onbrdbreakup", ids) : fail("只能选择一张入职单。");
        }
        if ("btn_checkinoverdue".equals(oper)) {
            return confirm(formId, "确认将所选" + ids.size() + "人标记为超期未报到吗？");
        }
        if ("sendinvite".equals(oper)) {
            return one ? confirm(formId, "确认发起电子入职吗？") : form("hom_onbrdinviteconfirm", ids);
        }
        if ("remindlogin".equals(oper)) {
            return one ? confirm(formId, "已提醒1人登录。") : form("hom_remindloginconfirm", ids);
        }
        return fail("unknown operation: " + oper);
    }

    private static List<Long> ids(Object value) {
        List<Long> ids = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object id : (Collection<?>) value) {
                if (id != null) {
                    ids.add(Long.valueOf(id.toString()));
                }
            }
        }
        return ids;
    }

    private static Map<String, Object> result(boolean success, String msg, String showType) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", success);
        result.put("errmsg", msg);
        result.put("showtype", showType);
        return result;
    }

    private static Map<String, Object> fail(String msg) {
        return result(false, msg, null);
    }

    private static Map<String, Object> notice(List<Long> ids, String text) {
        return ids.isEmpty() ? fail("没有可处理的人员。") : result(true, String.format(text, ids.size()), "showsuccessnotification");
    }

    private static Map<String, Object> form(String formId, List<Long> ids) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("onbrdIdList", ids);
        parameter.setCustomParam("allperson", ids.size());
        Map<String, Object> result = result(true, "", "showform");
        result.put("formshowparameter", parameter);
        return result;
    }

    private static Map<String, Object> confirm(String formId, String message) {
        Map<String, Object> confirmMap = new HashMap<>();
        confirmMap.put("formId", formId);
        confirmMap.put("message", message);
        confirmMap.put("option", MessageBoxOptions.OKCancel);
        Map<String, Object> result = result(true, "", "showconfirmform");
        result.put("confirmmap", confirmMap);
        return result;
    }
}
