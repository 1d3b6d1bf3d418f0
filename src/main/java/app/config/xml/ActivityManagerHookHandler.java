package app.config.xml;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stands between this process and the system's IActivityManager (installed on Android 9 only):
 * every call is handed on to the original instance, and its exceptions are rethrown as they are.
 */
public final class ActivityManagerHookHandler implements InvocationHandler {
    public final Object base;

    public ActivityManagerHookHandler(Object base) {
        this.base = base;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(base, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
