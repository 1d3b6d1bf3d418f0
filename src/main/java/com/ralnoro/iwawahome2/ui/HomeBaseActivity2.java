/*
 * Base activity for the app's screens: it keeps the window in immersive fullscreen, gates screens
 * on storage permission, turns page names into intents and controls whether this app is the home
 * launcher. A static flag, read once per process from the data store in onCreate, holds the
 * immersive setting. onResume then starts a hide loop through hideHandler and ImmersiveRunnable,
 * and onPause stops it. Every page navigation passes through resolvePageName, which can swap the
 * kid home page for a card layout based on the current kid's theme. setHomeLauncher requests the
 * home role or opens a home chooser, and exitToHome resets the home component and ends the
 * process.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.MediaPathType;
import com.ralnoro.iwawahome2.media.Video;
import com.ralnoro.register.RegisterActivity;

import common.AppContextHolder;
import app.callbacks.SdkExtensionHelper;
import app.data.HomeDataStore;
import app.config.xml.ActivityRouter;
import app.config.xml.ActivityStack;
import app.config.xml.ConfigLoader;
import app.config.xml.FileUtils;
import app.config.xml.PrefsStore;
import app.config.xml.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeBaseActivity2 extends BaseActivity {
    public static boolean storagePermissionRequested;
    /**
     * Set on the first onCreate in the process, so the immersive setting is read from the data
     * store only once and later activities reuse immersiveEnabled.
     */
    public static boolean immersiveLoaded;
    /**
     * Defaults to true and stays true when no setting is stored; Boolean.valueOf turns any text
     * other than "true" (in any case) into false.
     */
    public static boolean immersiveEnabled = true;
    public Dialog permissionDialog;
    public AlertDialog permissionDeniedDialog;
    /**
     * Created in onResume and nulled in onPause; ImmersiveRunnable reposts itself through it, so
     * it must be non-null whenever the runnable runs.
     */
    public Handler hideHandler;
    /**
     * Created once and reused across later resumes.
     */
    public ImmersiveRunnable hideRunnable;

    /**
     * Checks the app-op first; MODE_ALLOWED returns at once. Otherwise, or if the package
     * lookup fails, a non-empty usage history (INTERVAL_BEST, from epoch to now) is also taken as
     * access granted.
     */
    public final boolean hasUsageAccess() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName) : appOpsManager.unsafeCheckOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName)) == AppOpsManager.MODE_ALLOWED) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<UsageStats> usageStats = ((UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0L, System.currentTimeMillis());
        return (usageStats == null || usageStats.isEmpty()) ? false : true;
    }

    public final void exitToHome() {
        // Sends a custom broadcast, then finishes every other tracked activity that is still alive
        // before the launcher is switched.
        sendBroadcast(new Intent("android.intent.action.onBackToAndroid"));
        for (Activity activity : ActivityStack.activities) {
            if (activity != this && activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Puts the home component back to its default enabled state before the home intent below
        // is started.
        setHomeActivityEnabled(getApplicationContext(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(getPackageName());
        // On API 26 and up, the home intent is sent a second time and the process is killed after
        // a 100 ms delay; older versions kill it at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(homeIntent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }, 100L);
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public final void launchPageAndFinish(String pageName) {
        openPage(resolvePageName(pageName));
        finish();
    }

    public final void openPageInNewTask(String pageName) {
        // Unlike openPage, this reuses an existing instance of the target activity (CLEAR_TOP with
        // SINGLE_TOP) and then finishes this one.
        Intent intent = ActivityRouter.createIntent(this, resolvePageName(pageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * With no active kid, the first non-null kid is taken and made the active kid. Returns null
     * when there are no kids.
     */
    public final Kid getCurrentKid() {
        Kid activeKid = getDataManager().getActiveKid();
        if (activeKid == null) {
            for (Kid kid : (List<Kid>) getDataManager().getAllKids()) {
                if (kid != null) {
                    getDataManager().setActiveKid(kid.getId());
                    return kid;
                }
            }
        }
        return activeKid;
    }

    public final String getAppName(String nameKey) {
        // A null or empty key gives the "appname_null" text; if the lookup throws or returns null,
        // the key itself is used, e.g. a failing lookup of "foo" returns "foo".
        if (nameKey == null || nameKey.isEmpty()) {
            return AppUtils.resolveString(this, "appname_null");
        }
        String name;
        try {
            name = AppUtils.resolveString(this, nameKey);
        } catch (Exception unused) {
            name = nameKey;
        }
        return name != null ? name : nameKey;
    }

    public final void migrateConfigurationIfNeeded() {
        if (PrefsStore.getBoolean(this, "new_version")) {
            // The flag is cleared before any work, so the migration runs at most once each time
            // the flag is set, even when there are no kids and it returns early.
            PrefsStore.putBoolean(this, "new_version", false);
            List kids = getDataManager().getAllKids();
            if (kids == null) {
                return;
            }
            ArrayList configApps = ConfigLoader.parseAppCategories(this, R.xml.configuration);
            HomeDataStore dataStore = getDataManager();
            // The inserts run under the store's monitor, so they don't interleave with other code
            // synchronized on the same store.
            synchronized (dataStore) {
                dataStore.appDao.insertApps(configApps);
            }
            for (Kid kid : (List<Kid>) kids) {
                for (AppObject appObject : (ArrayList<AppObject>) configApps) {
                    // Only config entries whose entry string contains this app's package name are
                    // enabled for each kid; the rest of the whitelist comes from importWhitelist.
                    if (appObject.getEntry().contains(getPackageName())) {
                        getDataManager().insertKidApp(kid.getId(), appObject.getEntry(), AccessStatus.ENABLE.toString());
                    }
                }
                ConfigLoader.importWhitelist(this, getDataManager(), R.xml.configuration, kid.getId(), AccessStatus.ENABLE.toString());
            }
        }
    }

    public final boolean isPortrait() {
        // Square or undefined orientation counts as not portrait.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public boolean isIntentResolvable(Intent intent) {
        // Resolves with no flags; null means no activity would handle the intent.
        return intent.resolveActivityInfo(getPackageManager(), 0) != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1111 is the home-role request from setHomeLauncher; if it is declined or cancelled, the
        // home settings screen opens as a second route under code 2222.
        if (requestCode == 1111 && resultCode != Activity.RESULT_OK) {
            startActivityForResult(new Intent("android.settings.HOME_SETTINGS"), 2222);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!immersiveLoaded) {
            immersiveLoaded = true;
            String setting = getDataManager().getSetting("key_immersive_enabled");
            if (setting != null) {
                try {
                    immersiveEnabled = Boolean.valueOf(setting).booleanValue();
                } catch (Exception unused) {
                    immersiveEnabled = true;
                }
            }
        }
        if (immersiveEnabled) {
            View decorView = getWindow().getDecorView();
            // On API 30 and up, the insets controller hides the bars and onCreate returns here, so
            // the visibility listener below is installed only on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().setDecorFitsSystemWindows(false);
                WindowInsetsController insetsController = decorView.getWindowInsetsController();
                SdkExtensionHelper.setSystemBarsBehaviorDefault(insetsController);
                insetsController.hide(WindowInsets.Type.systemBars());
                return;
            }
            // Re-apply sticky immersive fullscreen whenever the system bars come back
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override // android.view.View.OnSystemUiVisibilityChangeListener
                public void onSystemUiVisibilityChange(int visibility) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
            // Applies the flags once now, because the listener only reacts to later visibility
            // changes.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending runnable and dropping the handler stops the hide loop while paused;
        // onResume then builds a new handler.
        if (immersiveEnabled && this.hideHandler != null) {
            this.hideHandler.removeCallbacks(this.hideRunnable);
            this.hideHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled here.
        if (requestCode != 1) {
            return;
        }
        // Only the first result is checked, and an empty result array shows nothing.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // No second dialog is built while one is on screen; it can't be cancelled, so the
            // settings button is the only way out.
            if (this.permissionDeniedDialog == null || !this.permissionDeniedDialog.isShowing()) {
                this.permissionDeniedDialog = new AlertDialog.Builder(this).setTitle(R.string.permisson_dlg_title).setMessage(R.string.permisson_dlg_msg_app).setPositiveButton(R.string.permisson_dlg_btn_setting, new OpenAppSettingsListener(this)).setCancelable(false).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (immersiveEnabled) {
            if (this.hideHandler == null) {
                this.hideHandler = new Handler();
                if (this.hideRunnable == null) {
                    this.hideRunnable = new ImmersiveRunnable(this);
                }
            }
            // The first hide runs 2 s after each resume, and ImmersiveRunnable then repeats it
            // every 5 s.
            this.hideHandler.postDelayed(this.hideRunnable, 2000L);
        }
        // Storage permission is checked only up to API 28; on newer versions this branch never
        // runs.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? !hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") : false) {
            // Other screens hand off to the welcome page, while the register and welcome screens
            // show the permission box themselves.
            if (!(this instanceof RegisterActivity) && !(this instanceof WelcomeActivity)) {
                openPage("welcome");
            } else {
                // The box is skipped while the denied dialog is up and isn't rebuilt while it is
                // already showing; its key listener swallows every key, so back can't dismiss it.
                if (this.permissionDeniedDialog == null || !this.permissionDeniedDialog.isShowing()) {
                    if (this.permissionDialog == null || !this.permissionDialog.isShowing()) {
                        this.permissionDialog = new Dialog(this, R.style.permissions_dialog);
                        this.permissionDialog.setContentView(R.layout.permission_box);
                        this.permissionDialog.findViewById(R.id.btn_permissions).setOnClickListener(new PermissionButtonListener(this));
                        this.permissionDialog.setOnKeyListener(new ConsumeKeyListener());
                        this.permissionDialog.show();
                    }
                }
            }
        }
    }

    public final void showPermissionDialog(String message, final boolean finishOnOk) {
        // The alert can't be cancelled; OK always dismisses it, and it also finishes the activity
        // when finishOnOk is true.
        new AlertDialog.Builder(this).setTitle(R.string.permisson_dlg_title).setMessage(message).setPositiveButton(R.string.permisson_dlg_btn_ok, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                if (finishOnOk) {
                    HomeBaseActivity2.this.finish();
                }
            }
        }).setCancelable(false).show();
    }

    public Cursor queryVideoCursor(String path, String pathType) {
        Cursor cursor = null;
        // Recursive path types query the video store by path directly, newest first by date_added.
        if (pathType.equals(MediaPathType.RECURSION.toString())) {
            return FileUtils.createQuery(1, path, Video.contentUri, "date_added DESC").query(getContentResolver());
        }
        // Other types match by bucket id; if deriving it from the path throws, no query is made
        // and null is returned.
        String bucketId = null;
        try {
            bucketId = String.valueOf(FileUtils.getBucketId(path));
        } catch (Exception unused) {
        }
        if (bucketId != null) {
            cursor = FileUtils.createIdQuery(1, bucketId, Video.contentUri, "date_added DESC").query(getContentResolver());
        }
        return cursor;
    }

    public final String resolvePageName(String pageName) {
        // Names other than "kid_home_page" pass through unchanged.
        if (!pageName.equals("kid_home_page")) {
            return pageName;
        }
        int themeSelect = getCurrentKid().getThemeSelect();
        System.out.println("them:" + themeSelect);
        // Theme 1 or 2 selects the card layout, e.g. theme 2 gives "kid_home_card_page" while
        // theme 0 keeps "kid_home_page".
        return (themeSelect == 1 || themeSelect == 2) ? "kid_home_card_page" : pageName;
    }

    public void openUsageAccessSettings() {
        // Tries three screens in order (the usage access list, the security settings component,
        // then the main settings) and stops at the first one that resolves; each failure is logged
        // and the next one is tried.
        try {
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            if (isIntentResolvable(intent)) {
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent securityIntent = new Intent("android.settings.SECURITY_SETTINGS");
            securityIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$SecuritySettingsActivity"));
            securityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isIntentResolvable(securityIntent)) {
                startActivity(securityIntent);
                Toast.makeText(this, "Navigate to Apps with usage access", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If none of the three resolves, nothing is opened and no message is shown.
        try {
            Intent settingsIntent = new Intent("android.settings.SETTINGS");
            if (isIntentResolvable(settingsIntent)) {
                startActivity(settingsIntent);
                Toast.makeText(this, "Navigate to Security > Apps with usage access", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setHomeLauncher() {
        // Enables this app's home component first, before the chooser or role request below.
        setHomeActivityEnabled(this, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        PackageManager packageManager = getPackageManager();
        ComponentName componentName = new ComponentName(this, MockHomeActivity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Read the MIUI version, if any, to pick the system chooser
        String miuiVersion = null;
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            miuiVersion = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException unused) {
            miuiVersion = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException unused2) {
                }
            }
        }
        // The command output picks the system resolver when it is longer than two characters or
        // not below "V5" in string order; e.g. "V10" (length 3) and "V6" qualify, while "V4"
        // doesn't.
        if (!TextUtils.isEmpty(miuiVersion) && (2 < miuiVersion.toUpperCase(Locale.US).length() || "V5".compareTo(miuiVersion.toUpperCase(Locale.US)) <= 0)) {
            intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        } else {
            // Otherwise, a vendor ROM version at or above the given version selects that vendor's
            // resolver; with neither, the MockHomeActivity component is enabled instead.
            String emuiVersion = AppContextHolder.getRomVersion();
            if (!TextUtils.isEmpty(emuiVersion) && AppContextHolder.compareVersion(emuiVersion, "EmotionUI_3.1") >= 0) {
                intent.setComponent(new ComponentName("com.huawei.android.internal.app", "com.huawei.android.internal.app.HwResolverActivity"));
            } else {
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
        // On API 34 and up, the home role is requested through RoleManager with code 1111, which
        // onActivityResult handles; the intent built above is started only on older versions, and
        // a failure to start it is just logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            RoleManager roleManager = getSystemService(RoleManager.class);
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_HOME)) {
                Intent roleIntent = roleManager.createRequestRoleIntent(RoleManager.ROLE_HOME);
                roleIntent.putExtra("packageName", "com.ralnoro.zalvovex.iwawahome");
                startActivityForResult(roleIntent, 1111);
            }
        } else {
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // MockHomeActivity is disabled again once the request or chooser has been started,
        // whichever branch ran.
        packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    public final void openPage(String pageName) {
        // Every navigation helper goes through resolvePageName, so the kid home page is swapped in
        // one place.
        startActivity(ActivityRouter.createIntent(this, resolvePageName(pageName)));
    }

    public final void openPageClearTop(String pageName) {
        Intent intent = ActivityRouter.createIntent(this, resolvePageName(pageName));
        // Reuses an existing instance without a transition animation and, unlike
        // openPageInNewTask, keeps this activity open.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
}
