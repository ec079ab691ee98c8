// Stand-in for the host platform: records the client actions a view sends.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IClientViewProxy;

public class ClientViewProxy implements IClientViewProxy {
    private final List<Object> actions = new ArrayList<>();

    @Override
    public void addAction(String actionName, Object param) {
        Map<String, Object> action = new LinkedHashMap<>();
        action.put("a", actionName);
        action.put("p", param);
        actions.add(action);
    }

    @Override
    public List<Object> getActionResult() {
        return actions;
    }
}
