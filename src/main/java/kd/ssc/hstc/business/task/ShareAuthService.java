/*
 * The shared-service centers whose HR data the current user may open through a form: those where
 * the user holds the form's view permission in the app.
 */
package kd.ssc.hstc.business.task;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.context.RequestContext;

/**
 * HR共享授权服务
 */
public class ShareAuthService {

    private static class InstanceHolder {
        private static final ShareAuthService INSTANCE = new ShareAuthService();
    }

    public static ShareAuthService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 当前用户可用的共享中心id，升序 */
    public Set<Long> getHRShare(String entityNum, String appId) {
        return new LinkedHashSet<>(PermService.getAllPermSSC(RequestContext.get().getCurrUserId(), appId, entityNum));
    }
}
