/*
 * Business operations for the task pages. The four-argument form runs an operation on an open
 * business page (found by page id) and hands back its result with the client actions the page
 * produced; the three-argument form calls a method of the business entity's own service
 * IHSTCBizService, reached through the dispatch service under the app the entity's number starts
 * with (hom_xxx -> hom).
 */
package kd.ssc.hstc.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;

/**
 * 共享任务业务服务调用
 */
public class HSTCServiceHelper {

    private static final Log log = LogFactory.getLog(HSTCServiceHelper.class);

    /** 业务实体服务名 */
    public static final String BIZ_SERVICE = "IHSTCBizService";

    private HSTCServiceHelper() {
    }

    /**
     * 调用业务实体服务的方法
     *
     * @param entityNumber 业务实体标识，前缀为所属应用
     */
    public static Object invokeBizOperation(String entityNumber, String methodName, Object[] args) {
        int index = entityNumber.indexOf('_');
        String appId = index > 0 ? entityNumber.substring(0, index) : entityNumber;
        return HRServiceHelper.invoke("hr", appId, BIZ_SERVICE, methodName, args);
    }

    /**
     * 在子页面上执行操作
     *
     * @return operationResult 操作结果（页面不存在时为null），acts 操作产生的客户端动作
     */
    public static Object invokeBizOperation(String pageNumber, String pageId, String opkey, OperateOption option) {
        Map<String, Object> result = new HashMap<>(2);
        List<Object> acts = new ArrayList<>();
        IFormView view = SessionManager.getCurrent().getView(pageId);
        OperationResult operationResult = null;
        if (view == null) {
            log.info("HSTCServiceHelper.invokeBizOperation page not found, pageNumber:{}, pageId:{}", pageNumber, pageId);
        } else {
            IClientViewProxy proxy = view.getService(IClientViewProxy.class);
            int before = proxy == null ? 0 : proxy.getActionResult().size();
            operationResult = view.invokeOperation(opkey);
            if (proxy != null) {
                List<Object> all = proxy.getActionResult();
                acts.addAll(all.subList(Math.min(before, all.size()), all.size()));
            }
            log.info("HSTCServiceHelper.invokeBizOperation pageNumber:{}, opkey:{}, option:{}", pageNumber, opkey, option);
        }
        result.put("operationResult", operationResult);
        result.put("acts", acts);
        return result;
    }
}
