/*
 * Calls the services of the salary cloud's income-proof app (HCSS) through the platform's
 * dispatch service.
 */
package kd.ssc.hstc.business.servicehelper;

/**
 * 薪酬云服务调用
 */
public class SWCServiceHelper {

    private SWCServiceHelper() {
    }

    /** 收入证明（hcss）服务 */
    public static Object invokeHCSSService(String serviceName, String methodName, Object... args) {
        return HRServiceHelper.invoke("swc", "hcss", serviceName, methodName, args);
    }
}
