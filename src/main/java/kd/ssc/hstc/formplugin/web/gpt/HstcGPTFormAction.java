/*
 * Handles a page-level GPT action. It logs the page id, the action and the JSON-serialized
 * parameters, then resolves the form view for that page id from the current session to log its
 * entity id, and returns the incoming map unchanged.
 */
package kd.ssc.hstc.formplugin.web.gpt;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.gpt.IGPTFormAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;

/**
 * 插件实现页面级别GPT大模型动作需要实现IGPTFormAction
 **/
public class HstcGPTFormAction implements IGPTFormAction {
    private static final Log LOGGER = LogFactory.getLog(HstcGPTFormAction.class);

    /**
     * 记录动作、参数及页面实体标识后原样返回参数
     *
     * @param pageId pageId
     * @param action action
     * @param map    map
     * @return map
     */
    @Override
    public Map<String, String> invokeAction(String pageId, String action, Map<String, String> map) {
        LOGGER.info("HstcGPTAction, pageId:{}, action:{} , map:{}", pageId, action, SerializationUtils.toJsonString(map));
        // The view lookup only feeds the log line below; the returned map does not depend on it.
        IFormView formView = SessionManager.getCurrent().getView(pageId);
        LOGGER.info("HstcGPTAction, formView.getEntityId:{}", formView.getEntityId());
        return map;
    }
}
