/*
 * JavaScript-callable methods that report device and system details, host app details and details
 * of the running instant game as JSON. Each public method builds a fresh Json from its private
 * builder. It then either hands the string to the bridge's success callback and returns null for
 * async calls, or returns the string directly. Fields that need a Context are filled in only while
 * Cocos2dxHelper holds an activity; otherwise those keys are simply absent.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.ralnoro.game.BaseGamePlayerActivity;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.IwiJsBridgeUtils;
import com.ralnoro.util.Json;
import com.ralnoro.util.Utils;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;

public class JsApis {

    /**
     * Collects device, screen, connectivity, permission, locale and OS values into one Json. The
     * brand, model, language, system, platform and bridge version keys are always present.
     */
    private Json makeSystemInfo() {
        Json result = new Json();

        // Device information.
        result.put("brand", Build.BRAND);
        result.put("model", Build.MODEL);

        // Base information
        if (Cocos2dxHelper.getActivity() != null) {
            // Screen size and density come from the activity's display metrics, so the widths and
            // heights are in pixels and pixelRatio is the density factor.
            Context context = Cocos2dxHelper.getActivity();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            result.put("pixelRatio", dm.density);
            result.put("screenWidth", dm.widthPixels);
            result.put("screenHeight", dm.heightPixels);
            result.put("statusBarHeight", Utils.getStatusBarHeight(context));
            // If reading the version name throws, the stack trace is printed and "Unknown" is
            // stored, so the rest of the info is still returned.
            try {
                result.put("version", Utils.getVersionName(context));
            } catch (Exception e) {
                e.printStackTrace();
                result.put("version", "Unknown");
            }
            result.put("bluetoothEnabled", Utils.isBluetoothEnabled(context));
            result.put("locationEnabled", Utils.isLocationEnabled(context));
            result.put("wifiEnabled", Utils.isWifiEnabled(context));
            result.put("cameraAuthorized", Utils.isPermissionAuthorized(context, Manifest.permission.CAMERA));
            // Location counts as authorized when either the coarse or the fine permission is
            // granted.
            result.put("locationAuthorized", Utils.isPermissionAuthorized(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    || Utils.isPermissionAuthorized(context, Manifest.permission.ACCESS_FINE_LOCATION));
            result.put("microphoneAuthorized", Utils.isPermissionAuthorized(context, Manifest.permission.RECORD_AUDIO));
            result.put("notificationAuthorized", Utils.isNotificationEnabled(context));
        }

        // Devices Settings
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Joins language and country with a dash only when both exist: "en" and "US" give "en-US",
        // "en" with no country gives "en", and no language with "US" gives "US".
        result.put("language", language + (TextUtils.isEmpty(country) ? "" : (TextUtils.isEmpty(language) ? "" : "-") + country));

        // Operating System
        result.put("system", Build.VERSION.RELEASE);
        result.put("platform", "android");

        // JS Bridge
        result.put("bridgeSDKVersion", "1.0.0");

        return result;
    }

    /**
     * Always sets appCodeName. The host app's name, package, version name and version code are
     * added only when an activity is available.
     */
    private Json makeRuntimeInfo() {
        Json result = new Json();

        // base
        result.put("appCodeName", "IWAWAHOME");

        // app
        if (Cocos2dxHelper.getActivity() != null) {
            result.put("appName", Utils.getAppName(Cocos2dxHelper.getActivity()));
            result.put("appPackage", Cocos2dxHelper.getActivity().getPackageName());
            result.put("appVersionName", Utils.getVersionName(Cocos2dxHelper.getActivity()));
            result.put("appVersionCode", Utils.getVersionCode(Cocos2dxHelper.getActivity()));
        }

        return result;
    }

    /**
     * Reads the running game's package, version and no-ad flag from static BaseGamePlayerActivity
     * getters. Unlike the other builders, it does not depend on an activity.
     */
    private Json makeInstantInfo() {
        Json result = new Json();

        result.put("package", BaseGamePlayerActivity.getRunningGamePackageName());
        result.put("versionName", BaseGamePlayerActivity.getRunningGameVersionName());
        result.put("versionCode", BaseGamePlayerActivity.getRunningGameVersionCode());
        result.put("noAd", BaseGamePlayerActivity.isNoAd());

        return result;
    }

    /**
     * For an async request, the result goes through the success callback and null is returned. For
     * a sync request, the JSON string itself is the return value.
     */
    @JavascriptInterface
    @Keep
    public String getSystemInfo(Json json) {
        Json result = makeSystemInfo();

        if (IwiJsBridgeUtils.isAsyncCall(json))  {
            IwiJsBridgeUtils.successCallback(json, result.toString());
            return null;
        }

        return result.toString();
    }

    /**
     * Same sync-or-async delivery as getSystemInfo, using the host app info.
     */
    @JavascriptInterface
    @Keep
    public String getRuntimeInfo(Json json) {
        Json result = makeRuntimeInfo();

        if (IwiJsBridgeUtils.isAsyncCall(json))  {
            IwiJsBridgeUtils.successCallback(json, result.toString());
            return null;
        }

        return result.toString();
    }

    /**
     * Same sync-or-async delivery as getSystemInfo, using the running game's info.
     */
    @JavascriptInterface
    @Keep
    public String getInstantInfo(Json json){
        Json result = makeInstantInfo();

        if (IwiJsBridgeUtils.isAsyncCall(json))  {
            IwiJsBridgeUtils.successCallback(json, result.toString());
            return null;
        }

        return result.toString();
    }
}
