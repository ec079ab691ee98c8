// Stand-in for the SOEFAM service ICertificateMgService: the certificate handling box for certificate bills.
package kd.hr.soefam;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;

/**
 * showCertHandleBox(boxFormId, billIds) gives the box form (modal) with the bills (billids) and the
 * certificates they lend (certificateids, read from the bills' soefam_certificatebill rows, field
 * certificate).
 */
public class CertificateMgService {

    public FormShowParameter showCertHandleBox(String boxFormId, List<Long> billIds) {
        List<Long> certificateIds = new ArrayList<>();
        for (Long billId : billIds) {
            DynamicObject bill = DataStore.find("soefam_certificatebill", billId);
            if (bill != null && bill.getLong("certificate") != 0L) {
                certificateIds.add(bill.getLong("certificate"));
            }
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(boxFormId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("billids", new ArrayList<>(billIds));
        parameter.setCustomParam("certificateids", certificateIds);
        return parameter;
    }
}
