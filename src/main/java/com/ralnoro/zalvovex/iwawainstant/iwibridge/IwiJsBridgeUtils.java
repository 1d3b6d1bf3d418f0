/*
 * Builds JavaScript snippets that call a page-side window.IwiNativeBridge object and runs them on
 * the Cocos2d-x GL thread. A native call's Json config carries callback IDs under the keys
 * success, fail, complete, callback and progress. The has* and get* helpers read those keys, and
 * the call* helpers turn one ID plus an optional argument into an invokeCallback call, optionally
 * followed by removeCallback for the same ID. successCallback and failCallback fire the matching
 * handler and then complete, or remove a registered callback when config has no complete. IDs are
 * escaped before being placed in quoted strings, while arguments are inserted as JavaScript
 * expressions.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge;

import app.paths.PathUtils;

import app.util.TextUtil;

import android.app.Activity;
import android.text.TextUtils;

import com.ralnoro.util.Json;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IwiJsBridgeUtils {

    /**
     * Match the literal keys and callback names used throughout the methods below.
     */
    private static final String CALLBACK_CALLBACK = "callback";
    private static final String COMPLETE_CALLBACK = "complete";
    private static final String FAIL_CALLBACK = "fail";
    private static final String PROGRESS_CALLBACK = "progress";
    private static final String SUCCESS_CALLBACK = "success";

    public static void callCallback(String callback) {
        // Plain callback and complete entries are one-shot: the ID is removed right after this
        // call.
        callJsCallback(callback, "callback", null, true);
    }

    public static void callComplete(String complete) {
        callJsCallback(complete, "complete", null, true);
    }

    public static void callFail(String fail, Json config) {
        // Removal is left out when config has a complete callback, since in that case complete
        // ends the call.
        callJsCallback(fail, "fail", null, !hasComplete(config));
    }

    /**
     * Does nothing when the ID or the name is empty. Example: ID a1, name success, param {"x":1}
     * and remove true produce invokeCallback("a1","success",{"x":1}); followed on a new line by
     * removeCallback("a1");.
     */
    public static void callJsCallback(String callbackID, String callbackName, String param, boolean removeAfterCalled) {
        if (!TextUtils.isEmpty(callbackID) && !TextUtils.isEmpty(callbackName)) {
            // The ID sits inside double-quoted JS strings, so any quotes, backslashes or line
            // breaks in it must be escaped.
            String escapedId = escapeJsString(callbackID);
            String script = TextUtil.concat4("window.IwiNativeBridge.invokeCallback(\"", escapedId, "\",\"", callbackName);
            if (TextUtils.isEmpty(param)) {
                script = PathUtils.join(script, "\");");
            } else {
                // param is spliced in without quotes or escaping, so callers pass a JavaScript
                // expression, typically JSON text such as the errMsg objects that run builds.
                script = TextUtil.concat4(script, "\",", param, ");");
            }

            if (removeAfterCalled) {
                script = TextUtil.concat4(script, "\nwindow.IwiNativeBridge.removeCallback(\"", escapedId, "\");");
            }
            evaluateJavascript(script);
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void callProgress(String progress) {
        // Progress may fire many times, so the default progress calls keep the callback
        // registered.
        callJsCallback(progress, "progress", null, false);
    }

    public static void callSuccess(String success, Json config) {
        callJsCallback(success, "success", null, !hasComplete(config));
    }

    public static void evaluateJavascript(final String script) {
        // Without a running Cocos2d-x activity the script is dropped silently.
        Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            // Evaluated on the GL thread, where the Cocos2d-x script engine runs, rather than on
            // the caller's thread.
            Cocos2dxHelper.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        }
    }

    /**
     * Fires fail with errMsg as its argument, then complete with the same argument, which also
     * removes the complete ID. Without complete, removeCallbackIfExisting drops one more
     * registered ID, choosing the first key present in the order complete, success, fail,
     * callback, progress.
     */
    public static void failCallback(Json config, String errMsg) {
        if (hasFail(config)) {
            String fail = getFailCallbackId(config);
            callFail(fail, errMsg, config);
        }

        if (hasComplete(config)) {
            String complete = getCompleteCallbackId(config);
            callComplete(complete, errMsg);
        } else {
            removeCallbackIfExisting(config);
        }
    }

    public static String getCallbackCallbackId(Json config) {
        return config.getString("callback");
    }

    public static String getCompleteCallbackId(Json config) {
        return config.getString("complete");
    }

    public static String getFailCallbackId(Json config) {
        return config.getString("fail");
    }

    public static String getProgressCallbackId(Json config) {
        return config.getString("progress");
    }

    public static String getSuccessCallbackId(Json config) {
        return config.getString("success");
    }

    /**
     * Each has* check treats a null config as having no callbacks.
     */
    public static boolean hasCallback(Json config) {
        if (config == null) {
            return false;
        }

        return config.has("callback");
    }

    public static boolean hasComplete(Json config) {
        if (config == null) {
            return false;
        }

        return config.has("complete");
    }

    public static boolean hasFail(Json config) {
        if (config == null) {
            return false;
        }

        return config.has("fail");
    }

    public static boolean hasProgress(Json config) {
        if (config == null) {
            return false;
        }

        return config.has("progress");
    }

    public static boolean hasSuccess(Json config) {
        if (config == null) {
            return false;
        }

        return config.has("success");
    }

    /**
     * True when config has any of the five callback keys; a null config counts as synchronous.
     */
    public static boolean isAsyncCall(Json json) {
        if (json == null) {
            return false;
        }

        boolean isAsyncCall = false;
        if(json.has("success")
                || json.has("fail")
                || json.has("complete")
                || json.has("callback")
                || json.has("progress")){
            isAsyncCall = true;
        }
        return isAsyncCall;
    }

    public static void removeCallbackIfExisting(Json config) {

        // Removes at most one ID, the first key present in this order; config must be non-null
        // here.
        if (config.has("complete")) {
            String completeCallback = config.getString("complete");
            removeJsCallback(completeCallback);
        } else if (config.has("success")) {
            String successCallback = config.getString("success");
            removeJsCallback(successCallback);
        } else if ((config.has("fail"))) {
            String failCallback = config.getString("fail");
            removeJsCallback(failCallback);
        } else if (config.has("callback")) {
            String callbackCallback = config.getString("callback");
            removeJsCallback(callbackCallback);
        } else if (config.has("progress")) {
            String progressCallback = config.getString("progress");
            removeJsCallback(progressCallback);
        }
    }

    public static void removeJsCallback(String callbackID) {
        // An empty or null ID produces no script.
        if(TextUtils.isEmpty(callbackID)){
            return;
        }
        evaluateJavascript("window.IwiNativeBridge.removeCallback(\"" + escapeJsString(callbackID) + "\");");
    }

    public static void runOnUiThread(Runnable runnable) {
        // Runs the task on the activity's UI thread only when a Cocos2d-x activity exists;
        // otherwise the task is dropped.
        if ((Cocos2dxHelper.getActivity() != null)) {
            Cocos2dxHelper.getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Success-side counterpart of failCallback: the given text is passed as the argument to both
     * success and complete.
     */
    public static void successCallback(Json config, String errMsg) {

        if (hasSuccess(config)) {
            String success = getSuccessCallbackId(config);
            callSuccess(success, errMsg, config);
        }

        if (hasComplete(config)) {
            String complete = getCompleteCallbackId(config);
            callComplete(complete, errMsg);
        } else {
            removeCallbackIfExisting(config);
        }
    }

    /**
     * The overloads from here on only fix the callback name and whether removal is appended; all
     * of them go through callJsCallback.
     */
    public static void callCallback(String callback, String param) {
        callJsCallback(callback, "callback", param, true);
    }

    public static void callComplete(String complete, String param) {
        callJsCallback(complete, "complete", param, true);
    }

    public static void callProgress(String progress, String param) {
        callJsCallback(progress, "progress", param, false);
    }

    public static void callCallback(String callback, boolean removeAfterCalled) {
        callJsCallback(callback, "callback", null, removeAfterCalled);
    }

    public static void callComplete(String complete, boolean removeAfterCalled) {
        callJsCallback(complete, "complete", null, removeAfterCalled);
    }

    /**
     * As in the two-argument form, the entry stays registered when config has complete.
     */
    public static void callFail(String fail, String param, Json config) {
        callJsCallback(fail, "fail", param, !hasComplete(config));
    }

    public static void callProgress(String progress, boolean removeAfterCalled) {
        callJsCallback(progress, "progress", null, removeAfterCalled);
    }

    public static void callSuccess(String success, String param, Json config) {
        callJsCallback(success, "success", param, !hasComplete(config));
    }

    public static void callCallback(String callback, String param, boolean removeAfterCalled) {
        callJsCallback(callback, "callback", param, removeAfterCalled);
    }

    public static void callComplete(String complete, String param, boolean removeAfterCalled) {
        callJsCallback(complete, "complete", param, removeAfterCalled);
    }

    public static void callProgress(String progress, String param, boolean removeAfterCalled) {
        callJsCallback(progress, "progress", param, removeAfterCalled);
    }

    public static void callFail(String fail, boolean removeAfterCalled) {
        callJsCallback(fail, "fail", null, removeAfterCalled);
    }

    public static void callSuccess(String success, boolean removeAfterCalled) {
        callJsCallback(success, "success", null, removeAfterCalled);
    }

    public static void callFail(String fail, String param, boolean removeAfterCalled) {
        callJsCallback(fail, "fail", param, removeAfterCalled);
    }

    public static void callSuccess(String success, String param, boolean removeAfterCalled) {
        callJsCallback(success, "success", param, removeAfterCalled);
    }

}
