// Stand-in for the host platform: workflow approval record control recording its bill key and parameters.
package kd.bos.workflow.component;

import java.util.Map;

import kd.bos.form.control.Control;

public class ApprovalRecord extends Control {
    private String businessKey;
    private Map<String, Object> parameters;

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
