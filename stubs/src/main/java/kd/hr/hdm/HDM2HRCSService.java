// Stand-in for the HDM service IHDM2HRCSService: person numbers of HDM batch bills, read from the bills' rows.
package kd.hr.hdm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/**
 * Answers {"success", "data": bill id -> {number field: value}, "errmsg"}; a bill id with no row
 * in the bill entity has no entry in data. Bills: hdm_parttimebill.parttimenumber,
 * hdm_regbill.regnumber, hdm_transferbill.transferperson and transfernumber.
 */
public class HDM2HRCSService {

    public Map<String, Object> getParttimenumberByIds(Collection<Long> billIds) {
        return numbers("hdm_parttimebill", billIds, "parttimenumber");
    }

    public Map<String, Object> getRegnumberByIds(Collection<Long> billIds) {
        return numbers("hdm_regbill", billIds, "regnumber");
    }

    public Map<String, Object> getTransferpersonAndNumberByIds(Collection<Long> billIds) {
        return numbers("hdm_transferbill", billIds, "transferperson", "transfernumber");
    }

    private Map<String, Object> numbers(String entity, Collection<Long> billIds, String... fields) {
        Map<String, Object> result = new HashMap<>();
        if (billIds == null) {
            result.put("success", false);
            result.put("errmsg", "billIds is null");
            return result;
        }
        Map<Long, Object> data = new HashMap<>();
        for (Long billId : billIds) {
            DynamicObject bill = billId == null ? null : DataStore.find(entity, billId);
            if (bill != null) {
                Map<String, Object> values = new HashMap<>();
                for (String field : fields) {
                    values.put(field, bill.get(field));
                }
                data.put(billId, values);
            }
        }
        result.put("success", true);
        result.put("data", data);
        return result;
    }
}
