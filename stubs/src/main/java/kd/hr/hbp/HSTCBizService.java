// Stand-in for the business entities' service IHSTCBizService (registered for the hom, hdm, hcss and soefam apps): forms of their bill operations.
package kd.hr.hbp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;

/**
 * invokeOperationByShowForm(opNumber, bizActivityId, entityNumber) gives the modal form in which
 * the operation of that bill is entered (form hbp_bizopform, with the entity, bill id, bill number
 * and operation); a bill that is not stored fails.
 */
public class HSTCBizService {

    public FormShowParameter invokeOperationByShowForm(String opNumber, Long bizActivityId, String entityNumber) {
        DynamicObject bill = bizActivityId == null ? null : DataStore.find(entityNumber, bizActivityId);
        if (bill == null) {
            throw new IllegalStateException("bill " + bizActivityId + " of " + entityNumber + " not found");
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbp_bizopform");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("entitynumber", entityNumber);
        parameter.setCustomParam("billid", bizActivityId);
        parameter.setCustomParam("billno", bill.getString("billno"));
        parameter.setCustomParam("opnumber", opNumber);
        return parameter;
    }

    public Map<String, Object> getBizViewParameter(Long taskId, Long bizActivityId, String entityNumber) {
        Map<String, Object> customParams = new HashMap<>();
        DynamicObject bill = bizActivityId == null ? null : DataStore.find(entityNumber, bizActivityId);
        if (bill != null && bill.containsProperty("dealstatus")) {
            customParams.put("dealStatus", bill.getString("dealstatus"));
        }
        Map<String, Object> result = new HashMap<>();
        result.put("customParams", customParams);
        return result;
    }
}
