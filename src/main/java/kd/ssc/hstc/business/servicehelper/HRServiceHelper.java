/*
 * Calls the services of the other HR apps (HDM, HOM, SOEFAM) through the platform's dispatch
 * service.
 */
package kd.ssc.hstc.business.servicehelper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * HR应用服务调用
 */
public class HRServiceHelper {

    private static final Log log = LogFactory.getLog(HRServiceHelper.class);

    private HRServiceHelper() {
    }

    /** 人事管理（hdm）服务 */
    public static Object invokeHRHdmService(String serviceName, String methodName, Object... args) {
        // All three public wrappers only fix the cloud and app ids and pass their varargs array
        // through unchanged, so a caller's arguments reach the dispatched method in the same
        // order.
        return invoke("hr", "hdm", serviceName, methodName, args);
    }

    /** 入职管理（hom）服务 */
    public static Object invokeHRHomService(String serviceName, String methodName, Object... args) {
        return invoke("hr", "hom", serviceName, methodName, args);
    }

    /** 证照管理（soefam）服务 */
    public static Object invokeSIHCSoefamService(String serviceName, String methodName, Object... args) {
        return invoke("sihc", "soefam", serviceName, methodName, args);
    }

    /**
     * Package-private so the other helpers in this package can reach apps beyond the fixed three.
     * The log line names the app, service and method, but never the arguments.
     */
    static Object invoke(String cloudId, String appId, String serviceName, String methodName, Object[] args) {
        log.info("invoke {}.{}#{}", appId, serviceName, methodName);
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, args);
    }
}
