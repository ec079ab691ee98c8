/*
 * Receives a business-level GPT action, logs the action name with its parameter map serialized as
 * JSON, and returns that same map unchanged as the action result.
 */
package kd.ssc.hstc.formplugin.web.gpt;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 插件实现业务GPT大模型动作需要实现IGPTAction，记录动作与参数后原样返回参数
 **/
public class HstcGPTAction implements IGPTAction {
    private static final Log LOGGER = LogFactory.getLog(HstcGPTAction.class);

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> map) {
        LOGGER.info("HstcGPTAction, action:{} , map:{}", action, SerializationUtils.toJsonString(map));
        return map;
    }
}
