// Stand-in for the host platform: one application (operation) log entry.
package kd.bos.log.api;

public class AppLogInfo {
    private String bizObjID;
    private String opName;
    private String opDescription;

    public String getBizObjID() {
        return bizObjID;
    }

    public void setBizObjID(String bizObjID) {
        this.bizObjID = bizObjID;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    @Override
    public String toString() {
        return bizObjID + " " + opName + ": " + opDescription;
    }
}
