/*
 * Licence check of the hstc business objects, asked of the platform's licence service.
 */
package kd.ssc.hstc.business.service;

import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 共享任务许可校验
 */
public class HstcLicenseService {

    private static final Log log = LogFactory.getLog(HstcLicenseService.class);

    private static class InstanceHolder {
        private static final HstcLicenseService INSTANCE = new HstcLicenseService();
    }

    public static HstcLicenseService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 应用 hstc 的业务对象是否有许可 */
    public boolean checkLicenseByBizObj(String bizObj) {
        // The app is fixed to hstc; only the business object varies between calls.
        LicenseCheckResult result = LicenseServiceHelper.checkByAppAndBizObj("hstc", bizObj);
        // A null result and a null licence flag both count as no licence, since
        // Boolean.TRUE.equals is false for null.
        boolean hasLicense = result != null && Boolean.TRUE.equals(result.getHasLicense());
        if (!hasLicense) {
            // Only a missing licence is logged, with the service's message when there is a result.
            log.info("HstcLicenseService no licence for {}: {}", bizObj, result == null ? null : result.getMsg());
        }
        return hasLicense;
    }
}
