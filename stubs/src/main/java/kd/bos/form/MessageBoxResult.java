// Stand-in for the host platform: answer of a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Yes
}
