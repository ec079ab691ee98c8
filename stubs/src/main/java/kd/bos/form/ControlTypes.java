// Stand-in for the host platform: registry of extra control classes.
package kd.bos.form;

public class ControlTypes {
    public static void register(Class<?> controlClass) {
    }
}
