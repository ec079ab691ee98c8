// Stand-in for the host platform: button control.
package kd.bos.form.control;

public class Button extends Control {
    /** Operation the button runs after its click listeners (metadata option "operationKey"). */
    public String getOperationKey() {
        return getOptionString("operationKey", null);
    }
}
