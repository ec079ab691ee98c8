// Stand-in for the host platform: calls another app's service, found in a registry file.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls a service of another app. The service object for (appId, serviceName) is an instance of
 * the class the class-path file {@code dispatch.properties} names under the key
 * {@code appId.serviceName} (one instance per class, made by its no-argument constructor); its
 * public method of the given name and number of arguments is called by reflection. An unknown
 * service or method fails with an IllegalStateException; an exception the method throws is
 * rethrown as it is (unchecked) or wrapped.
 */
public class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();
    private static volatile Properties registry;

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... args) {
        Object[] callArgs = args == null ? new Object[] {null} : args;
        String key = appId + "." + serviceName;
        String className = registry().getProperty(key);
        if (className == null) {
            throw new IllegalStateException("no service registered for " + key);
        }
        Object service = SERVICES.computeIfAbsent(className.trim(), DispatchServiceHelper::newInstance);
        Method chosen = null;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == callArgs.length
                    && (chosen == null || (!accepts(chosen, callArgs) && accepts(m, callArgs)))) {
                chosen = m;
            }
        }
        if (chosen != null) {
            try {
                return chosen.invoke(service, callArgs);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no method " + methodName + " with " + callArgs.length
                + " arguments in " + className);
    }

    /** Whether every non-null argument fits its parameter (primitives by their boxed type). */
    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive()
                    ? java.lang.invoke.MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create service " + className, e);
        }
    }

    private static Properties registry() {
        if (registry == null) {
            Properties p = new Properties();
            try (InputStream in = DispatchServiceHelper.class.getClassLoader().getResourceAsStream("dispatch.properties")) {
                if (in != null) {
                    p.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            registry = p;
        }
        return registry;
    }
}
