// Stand-in for the host platform: button control.
package kd.bos.form.control;

public class Button extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** Operation the button runs after its click listeners (metadata option "operationKey"). */
    public String getOperationKey() {
        return getOptionString("operationKey", null);
    }
}
