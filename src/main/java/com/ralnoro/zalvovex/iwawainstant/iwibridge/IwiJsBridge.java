/*
 * Routes named calls from JavaScript to Java objects registered under namespaces, and forwards
 * Android activity lifecycle events to those objects. A call name such as "ns.method" is split at
 * its last dot. The namespace picks an object from a shared map, and the method name picks a
 * public method on it that takes one Json and carries @JavascriptInterface. run resolves and
 * invokes that method and returns its result as a string; every failure is both returned as an
 * errMsg Json and reported to the page through IwiJsBridgeUtils.failCallback. One lazily created
 * instance is shared through getInstance, and destroying an activity empties its map and drops it,
 * so the next call builds a fresh bridge holding just the built-in "_iwiBridge" object.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge;

import app.util.TextUtil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.ralnoro.util.Json;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Keep
public class IwiJsBridge
        implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = IwiJsBridge.class.getSimpleName();

    /**
     * Shared instance; created by getInstance and set back to null in onActivityDestroyed.
     */
    private static IwiJsBridge sInstance = null;
    /**
     * Maps each namespace to its handler object, with "" as the namespace for unqualified names.
     * run and hasNativeMethod read it, and every lifecycle callback walks its values.
     */
    private Map<String, Object> mJavascriptObjectMap = new HashMap();
    /**
     * Gates both debug log methods; JavaScript can read and set it through the built-in object.
     */
    private boolean mDebugEnabled;

    private IwiJsBridge() {
        // Registering here means every new instance, including one created after a destroy reset,
        // answers _iwiBridge.* calls.
        addInternalJavascriptObject();
    }

    private void addInternalJavascriptObject() {
        // Built-in handlers under "_iwiBridge"; each takes a Json and returns Json text, the same
        // shape run requires of any handler.
        addJavascriptObject(new Object() {

            @Keep
            @JavascriptInterface
            public String getRuntime(Json param) {
                Json result = new Json();
                // Lets the page detect which native runtime it is running on.
                result.put("runtime", "IWAWAINSTANT");
                return result.toString();
            }

            @Keep
            @JavascriptInterface
            public String hasNativeMethod(Json param) {
                // Answers whether run would find a handler for param's "name" by making the same
                // split, the same map lookup, and the same getMethod(name, Json.class) and
                // annotation checks, so exist becomes true only when all of them pass. Example:
                // "_iwiBridge.getRuntime" splits into "_iwiBridge" and "getRuntime" and yields
                // true; plain "getRuntime" looks in namespace "" and yields false unless an object
                // is registered there.
                Method method = null;
                String methodName = param.getString("name").trim();
                String namespace =
                        IwiJsBridge.this.parseNamespace(methodName)[0];
                String object =
                        IwiJsBridge.this.parseNamespace(methodName)[1];

                Object javascriptObject =
                        IwiJsBridge.this.mJavascriptObjectMap.get(namespace);
                if (javascriptObject != null) {
                    java.lang.Class<?> aClass = javascriptObject.getClass();
                    try {
                        // getMethod finds public methods only, inherited ones included; a missing
                        // method throws, leaves method null and so reports exist false.
                        method = aClass.getMethod(object, Json.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Json result = new Json();
                result.put("exist", false);
                if (method != null) {
                    JavascriptInterface annotation =
                            method.getAnnotation(JavascriptInterface.class);
                    if (annotation != null) {
                        result.put("exist", true);
                    }
                }

                return result.toString();
            }

            @Keep
            @JavascriptInterface
            public String isDebugEnabled(Json param) {
                Json result = new Json();
                if (IwiJsBridge.this.mDebugEnabled) {
                    result.put("enable", true);
                } else {
                    result.put("enable", false);
                }

                return result.toString();
            }

            @Keep
            @JavascriptInterface
            public String setEnableDebug(Json param) {
                // Reads the "enable" flag from the param; the change applies to all later debug
                // logging on this instance.
                boolean enable = param.getBoolean("enable");
                if (enable) {
                    IwiJsBridge.this.setDebugEnabled(true);
                } else {
                    IwiJsBridge.this.setDebugEnabled(false);
                }

                return new Json().toString();
            }
        }
                , "_iwiBridge");
    }

    /**
     * Static views of the given bridge's private flag, map and name parsing.
     */
    public static boolean getDebugEnabled(IwiJsBridge bridge) {
        return bridge.mDebugEnabled;
    }

    public static Map getJavascriptObjectMap(IwiJsBridge bridge) {
        return bridge.mJavascriptObjectMap;
    }

    public static String[] parseNamespaceFor(IwiJsBridge bridge, String qualifiedName) {
        return bridge.parseNamespace(qualifiedName);
    }

    /**
     * Entry point for native callers: it goes through getInstance, so it may create the bridge,
     * and returns whatever run returns.
     */
    public static String call(String method, String param) {
        IwiJsBridge bridge = IwiJsBridge.getInstance();
        return bridge.run(method, param);
    }

    public static IwiJsBridge getInstance() {
        // Runs on first use and again after onActivityDestroyed has set sInstance back to null.
        if (sInstance == null) {
            sInstance = new IwiJsBridge();
        }

        return sInstance;
    }

    // Splits "namespace.method" into {namespace, method}; namespace is "" when absent.
    private String[] parseNamespace(String qualifiedName) {
        // Splits at the last dot, so "a.b.c" gives {"a.b", "c"}, and a name ending in a dot gives
        // an empty method name.
        int pos = qualifiedName.lastIndexOf('.');
        String namespace = "";
        String method = qualifiedName;
        if (pos != -1) {
            namespace = qualifiedName.substring(0, pos);
            method = qualifiedName.substring(pos + 1);
        }

        return new String[]{namespace, method};
    }

    public void addJavascriptObject(Object javascriptObject, String namespace) {
        // A null namespace is stored as "", the key that unqualified call names resolve to. A null
        // object is ignored. Each namespace holds one object, so adding again replaces the
        // previous one.
        if (namespace == null) {
            namespace = "";
        }

        if (javascriptObject != null) {
            this.mJavascriptObjectMap.put(namespace, javascriptObject);
        }
    }

    /**
     * Logs under this class's simple name, and only while debug is enabled.
     */
    public void debug(String message) {
        if (this.mDebugEnabled) {
            Log.d(TAG, message);
        }
    }

    public boolean debugEnabled() {
        return this.mDebugEnabled;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each registered object that also implements ActivityLifecycleCallbacks receives the
        // event and the rest are skipped; the order follows HashMap iteration, so it is not
        // defined.
        Collection<Object> values = this.mJavascriptObjectMap.values();
        for (Object javascriptObject : values) {
            if (javascriptObject instanceof Application.ActivityLifecycleCallbacks) {
                ((Application.ActivityLifecycleCallbacks) javascriptObject).onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        Collection<Object> values = this.mJavascriptObjectMap.values();
        for (Object javascriptObject : values) {
            if (javascriptObject instanceof Application.ActivityLifecycleCallbacks) {
                ((Application.ActivityLifecycleCallbacks) javascriptObject).onActivityDestroyed(activity);
            }
        }

        // Runs after forwarding, so listeners still see the destroy event. After this, the
        // instance's map is empty, and getInstance will construct a new bridge.
        this.mJavascriptObjectMap.clear();
        sInstance = null;
    }

    public void onActivityPaused(Activity activity) {
        Collection<Object> values = this.mJavascriptObjectMap.values();
        for (Object javascriptObject : values) {
            if (javascriptObject instanceof Application.ActivityLifecycleCallbacks) {
                ((Application.ActivityLifecycleCallbacks) javascriptObject).onActivityPaused(activity);
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        Collection<Object> values = this.mJavascriptObjectMap.values();
        for (Object javascriptObject : values) {
            if (javascriptObject instanceof Application.ActivityLifecycleCallbacks) {
                ((Application.ActivityLifecycleCallbacks) javascriptObject).onActivityResumed(activity);
            }
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
        Collection<Object> values = this.mJavascriptObjectMap.values();
        for (Object javascriptObject : values) {
            if (javascriptObject instanceof Application.ActivityLifecycleCallbacks) {
                ((Application.ActivityLifecycleCallbacks) javascriptObject).onActivitySaveInstanceState(activity, savedInstanceState);
            }
        }
    }

    public void onActivityStarted(Activity activity) {
        Collection<Object> values = this.mJavascriptObjectMap.values();
        for (Object javascriptObject : values) {
            if (javascriptObject instanceof Application.ActivityLifecycleCallbacks) {
                ((Application.ActivityLifecycleCallbacks) javascriptObject).onActivityStarted(activity);
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        Collection<Object> values = this.mJavascriptObjectMap.values();
        for (Object javascriptObject : values) {
            if (javascriptObject instanceof Application.ActivityLifecycleCallbacks) {
                ((Application.ActivityLifecycleCallbacks) javascriptObject).onActivityStopped(activity);
            }
        }
    }

    public void removeJavascriptObject(String namespace) {
        // Null maps to "" as in addJavascriptObject; removing an absent namespace changes nothing.
        if (namespace == null) {
            namespace = "";
        }
        this.mJavascriptObjectMap.remove(namespace);
    }

    /**
     * Resolves method the way hasNativeMethod does and invokes it with param parsed as Json. The
     * param is parsed first because every error path passes it to failCallback, which reads the
     * fail and complete callback IDs from it. A handler's non-null return is converted with
     * toString, and a null return gives "{}".
     */
    @Keep
    @JavascriptInterface
    public String run(String method, String param) {
        Json jsonParm = new Json(param);

        // Surrounding whitespace is ignored, so " _iwiBridge.getRuntime " resolves the same way.
        method = method.trim();
        String acutalMethod = this.parseNamespace(method)[1];
        String namespace = this.parseNamespace(method)[0];
        Object javascriptObject = this.mJavascriptObjectMap.get(namespace);

        Json result = new Json();
        if (javascriptObject == null) {
            result.put("errMsg", "Can not find a corresponded javascript object.");
            IwiJsBridgeUtils.failCallback(jsonParm, result.toString());
            return result.toString();
        }

        java.lang.Class<?> aClass = javascriptObject.getClass();
        Method targetMethod = null;
        try {
            targetMethod = aClass.getMethod(acutalMethod, Json.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (targetMethod == null) {
            result.put("errMsg", TextUtil.buildStringBuilder("Not find method \"", acutalMethod, "\" implementation in ").append(namespace).toString());
            IwiJsBridgeUtils.failCallback(jsonParm, result.toString());
            return result.toString();
        }

        JavascriptInterface annotation =
                targetMethod.getAnnotation(JavascriptInterface.class);
        if (annotation == null) {
            result.put("errMsg", "Method " + targetMethod + " is not declared with JavascriptInterface annotation!");
            IwiJsBridgeUtils.failCallback(jsonParm, result.toString());
            return result.toString();
        }

        // Lets reflection invoke public methods declared on classes that are not public, such as
        // the anonymous built-in object.
        targetMethod.setAccessible(true);
        try {
            // Any exception here, including one thrown inside the handler itself, is reported with
            // the same invalid-parameter message.
            Object invokeRet = targetMethod.invoke(javascriptObject, jsonParm);
            if (invokeRet != null) {
                return invokeRet.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.put("errMsg", "The parameter of \"" + acutalMethod + "\" in Java is invalid.");
            IwiJsBridgeUtils.failCallback(jsonParm, result.toString());
            return result.toString();
        }

        return "{}";
    }

    public void setDebugEnabled(boolean enable) {
        this.mDebugEnabled = enable;
    }

    /**
     * Same gate as debug(String), but with a tag chosen by the caller.
     */
    public void debug(String tag, String message) {
        if (this.mDebugEnabled) {
            Log.d(tag, message);
        }
    }
}
