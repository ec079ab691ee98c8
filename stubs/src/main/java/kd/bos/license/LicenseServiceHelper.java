// Stand-in for the host platform: the licence check, which always refuses here.
package kd.bos.license;

import kd.bos.dataentity.resource.ResManager;

/**
 * The platform's licence check. The stand-in holds no licence: every check is refused, with a
 * message; nothing changes that.
 */
public class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    /** Always refused: getHasLicense() is false, getMsg() says why. */
    public static LicenseCheckResult checkByAppAndBizObj(String appId, String bizObj) {
        return new LicenseCheckResult(Boolean.FALSE, ResManager.loadKDString(
                "No licence for the business object %s of app %s.", "LicenseServiceHelper_0", "bos-license",
                bizObj, appId));
    }
}
