// Stand-in for the host platform: registry of extra control classes.
package kd.bos.form;

import java.util.LinkedHashSet;
import java.util.Set;

public class ControlTypes {
    private static final Set<Class<?>> REGISTERED = new LinkedHashSet<>();

    public static void register(Class<?> controlClass) {
        REGISTERED.add(controlClass);
    }

    public static boolean isRegistered(Class<?> controlClass) {
        return REGISTERED.contains(controlClass);
    }
}
