/*
 * Base activity that the app's screens extend. Each instance is added to ActivityStack.activities
 * in onCreate and removed in onDestroy, and each resume reapplies screen rotation through
 * OrientationHelper. Subclasses use its helpers for a 600 ms click debounce, hiding the keyboard,
 * reaching the shared HomeDataStore, package and permission checks, switching the home activity
 * component on or off, and testing whether this app is the preferred home launcher. The
 * application object must be a CrashHandlerApplication, because two of the helpers cast to it.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import app.config.xml.ActivityStack;
import app.config.xml.OrientationHelper;
import app.data.HomeDataStore;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    /**
     * Time in milliseconds of the last click that isNotRapidClick accepted; starting at zero lets
     * the first click through.
     */
    public long lastClickTime = 0;
    /**
     * These packages can also answer the home intent, so isMyLauncherDefault leaves them out when
     * it counts rival launchers.
     */
    public final String provisionPackage = "com.android.provision";
    public final String settingsPackage = "com.android.settings";

    /**
     * 距上次点击不少于600毫秒时返回true
     */
    public final boolean isNotRapidClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // A rejected click leaves lastClickTime alone, so the window runs from the last accepted
        // click: clicks at t, t+400 and t+700 ms return true, false, true.
        if (timeD < 600) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * 设置home activity组件的启用状态
     */
    public static void setHomeActivityEnabled(Context context, int state) {
        CrashHandlerApplication applicationContext = (CrashHandlerApplication) context.getApplicationContext();
        // The component is this package with the class the application reports as its home
        // activity; DONT_KILL_APP keeps the process alive while the state changes.
        final ComponentName componentName = new ComponentName(context.getPackageName(), applicationContext.getHomeActivityClass().getName());
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(componentName, state, PackageManager.DONT_KILL_APP);
    }

    //隐藏输入框
    public final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any exception inside, such as having no focused view, is caught and only logged.
        try {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("", "colse softinput error.");
        }
    }

    //获取数据库的管理者
    public final HomeDataStore getDataManager() {
        return ((CrashHandlerApplication) getApplication()).getDataManager();
    }

    //判断相应包名的包是否存在
    public final boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            boolean installed = false;

            try {
                // getApplicationInfo throws for a package that is not installed, and the catch
                // turns that into false.
                this.getPackageManager().getApplicationInfo(packageName, 0);
                installed = true;
            } catch (Exception e) {
                installed = false;
            }

            return installed;
        }
    }

    //判断当前的Launcher是否为选择的选项
    public final boolean isMyLauncherDefault() {
        final Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> homeActivities = getPackageManager().queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList<String> packageNames = new ArrayList<>();
        // No home activities at all, or a single one that is this app, counts as default without
        // looking at preferred activities.
        if (homeActivities.size() < 1) {
            return true;
        } else if (homeActivities.size() == 1) {
            String packageName = homeActivities.get(0).activityInfo.packageName;
            if (getPackageName().equals(packageName)) {
                return true;
            }
        } else {
            // With several candidates, the settings and provision packages and this app are
            // dropped; if nothing remains there is no rival launcher and the answer is true.
            for (ResolveInfo info : homeActivities) {
                String tempPackage = info.activityInfo.packageName;
                if (!settingsPackage.equals(tempPackage) && !provisionPackage.equals(tempPackage) && !getPackageName().equals(tempPackage)) {
                    packageNames.add(tempPackage);
                }
            }
            if (packageNames.size() < 1) {
                return true;
            }
        }

        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        ArrayList<IntentFilter> filterList = new ArrayList<IntentFilter>();
        filterList.add(homeFilter);
        // Below Android Q only this app's own preferred home entries are read; having none means
        // this app is not the chosen default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ArrayList<ComponentName> prefActList = new ArrayList<ComponentName>();
            getPackageManager().getPreferredActivities(filterList, prefActList, getPackageName());

            if (prefActList.size() == 0) return false;
        } else {
            // From Q on, each candidate's preferred entries are read. The result is false if this
            // app has none or if any other package has one, so a rival with a preferred home entry
            // gives false even when this app has one too.
            for (ResolveInfo info : homeActivities) {
                ArrayList<ComponentName> prefActList = new ArrayList<ComponentName>();
                getPackageManager().getPreferredActivities(filterList, prefActList, info.activityInfo.packageName);
                System.out.println("packageName:" + info.activityInfo.packageName);
                if (info.activityInfo.packageName.equals(getPackageName())) {
                    if (prefActList.size() == 0) return false;
                } else {
                    if (prefActList.size() > 0) return false;
                }
            }
        }
        return true;
    }

    public final boolean hasPermission(String permission) {
        int permissionCheck = checkSelfPermission(permission);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so ActivityStack.activities holds the activities
        // that were created and not yet destroyed.
        ActivityStack.activities.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.activities.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        OrientationHelper.getInstance().applyScreenRotation(this);
    }
}
