// Stand-in for the HCSS service IShareService: income-proof validations, previews and downloads, answered from the hcss_incomeproofhandle rows.
package kd.hr.hcss;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;

/**
 * Income-proof bills are hcss_incomeproofhandle rows (entry entryentity with checkvalue,
 * customatturl the generated attachment). Resign validations ({"success", "msg", "data": the
 * hcss_dealresign form}) fail for a bill that is not stored; the firm-commit validation fails,
 * asking for confirmation, while entry rows are unchecked; a preview form hcss_incomeproofpreview
 * is given per issued bill; download urls are the bills' customatturl.
 */
public class HcssShareService {

    private static final String ENTITY = "hcss_incomeproofhandle";

    /** params: opNumber, currentViewDy (the bill being edited) */
    public Map<String, Object> dataValidator(Map<String, Object> params) {
        List<Long> ids = new ArrayList<>();
        ids.add(((DynamicObject) params.get("currentViewDy")).getLong("id"));
        return resignForm(ids);
    }

    /** params: listSelectedData (rows of bill ids), billLongIds, opNumber, pageId */
    public Map<String, Object> listValidator(Map<String, Object> params) {
        List<Long> ids = new ArrayList<>();
        for (Object row : (Collection<?>) params.get("listSelectedData")) {
            ids.add(Long.valueOf(((ListSelectedRow) row).getPrimaryKeyValue().toString()));
        }
        return resignForm(ids);
    }

    /** params: currentViewDy, opNumber, childPageId, bizActiviyId */
    public Map<String, Object> firmCommitValidator(Map<String, Object> params) {
        int unchecked = 0;
        for (DynamicObject entry : ((DynamicObject) params.get("currentViewDy")).getDynamicObjectCollection("entryentity")) {
            if (!entry.getBoolean("checkvalue")) {
                unchecked++;
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", unchecked == 0);
        result.put("msg", unchecked == 0 ? "" : "有" + unchecked + "条明细未核对，确定提交吗？");
        return result;
    }

    /** params: pageId, opNumber, operationResult; one preview per successfully issued bill */
    public Map<String, Object> previewIncomeProof(Map<String, Object> params) {
        OperationResult operationResult = (OperationResult) params.get("operationResult");
        List<FormShowParameter> paras = new ArrayList<>();
        if (operationResult != null) {
            for (Object id : operationResult.getSuccessPkIds()) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("hcss_incomeproofpreview");
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setCustomParam("billid", id);
                paras.add(parameter);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("paras", paras);
        return result;
    }

    /** params: successIds; the attachment urls of those bills that have one */
    public Map<String, Object> downUrls(Map<String, Object> params) {
        List<String> urls = new ArrayList<>();
        for (Object id : (Collection<?>) params.get("successIds")) {
            DynamicObject bill = DataStore.find(ENTITY, id);
            String url = bill == null ? null : bill.getString("customatturl");
            if (url != null && !url.isEmpty()) {
                urls.add(url);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", urls);
        return result;
    }

    private Map<String, Object> resignForm(List<Long> ids) {
        Map<String, Object> result = new HashMap<>();
        for (Long id : ids) {
            if (DataStore.find(ENTITY, id) == null) {
                result.put("success", false);
                result.put("msg", "收入证明办理单" + id + "不存在。");
                return result;
            }
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcss_dealresign");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("billids", ids);
        result.put("success", true);
        result.put("data", parameter);
        return result;
    }
}
