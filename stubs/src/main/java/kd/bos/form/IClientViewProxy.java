// Stand-in for the host platform: the client side of a view; actions added here are recorded.
package kd.bos.form;

import java.util.List;

public interface IClientViewProxy {
    void addAction(String actionName, Object param);

    /** Actions added so far, each a map {"a": name, "p": param}. */
    List<Object> getActionResult();
}
