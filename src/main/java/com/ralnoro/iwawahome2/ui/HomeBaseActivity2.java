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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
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

/**
 * Shared base for the home screens. It handles immersive fullscreen, the storage-permission gate
 * on API 28 and below, page routing by name, and setting or leaving this app as the device
 * launcher.
 */
public class HomeBaseActivity2 extends BaseActivity {
    /**
     * These statics are per process, so the immersive setting is read from the data store once and
     * then shared by every screen.
     */
    public static boolean storagePermissionRequested;
    public static boolean immersiveLoaded;
    public static boolean immersiveEnabled = true;
    public Dialog permissionDialog;
    public AlertDialog permissionDeniedDialog;
    public Handler hideHandler;
    public ImmersiveRunnable hideRunnable;

    /**
     * Checks the app-op first; MODE_ALLOWED (0) returns at once. Otherwise, or if the package
     * lookup fails, a non-empty usage history (INTERVAL_BEST, from epoch to now) is also taken as
     * access granted.
     */
    public final boolean hasUsageAccess() {
        int i = Build.VERSION.SDK_INT;
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService("appops");
            if ((i < 29 ? appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName) : appOpsManager.unsafeCheckOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName)) == 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        long currentTimeMillis = System.currentTimeMillis();
        List<UsageStats> queryUsageStats = ((UsageStatsManager) getSystemService("usagestats")).queryUsageStats(4, 0L, currentTimeMillis);
        return (queryUsageStats == null || queryUsageStats.isEmpty()) ? false : true;
    }

    /**
     * Order matters here. Other screens are finished and the home activity is disabled before the
     * launcher is started, so HOME cannot resolve back to this app. The process is killed last.
     */
    public final void exitToHome() {
        sendBroadcast(new Intent("android.intent.action.onBackToAndroid"));
        for (Activity activity : ActivityStack.activities) {
            if (activity != this && activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        setHomeActivityEnabled(getApplicationContext(), 0);
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        intent.addCategory("android.intent.category.DEFAULT");
        // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP.
        intent.setFlags(335544320);
        startActivity(intent);
        ((ActivityManager) getSystemService("activity")).killBackgroundProcesses(getPackageName());
        // On API 26 and up, HOME is sent again after 100 ms, this time with NEW_TASK |
        // RESET_TASK_IF_NEEDED, and only then is the process killed.
        if (Build.VERSION.SDK_INT >= 26) {
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    Intent intent2 = new Intent("android.intent.action.MAIN");
                    intent2.addCategory("android.intent.category.HOME");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    intent2.setFlags(270532608);
                    startActivity(intent2);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            }, 100L);
            return;
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public final void launchPageAndFinish(String str) {
        openPage(resolvePageName(str));
        finish();
    }

    public final void openPageInNewTask(String str) {
        Intent createIntent = ActivityRouter.createIntent(this, resolvePageName(str));
        // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP.
        createIntent.addFlags(603979776);
        startActivity(createIntent);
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

    /**
     * Looks up a string resource named by the key. If the lookup fails or yields null, the key
     * itself is returned.
     */
    public final String getAppName(String str) {
        if (str == null || str.isEmpty()) {
            return AppUtils.resolveString(this, "appname_null");
        }
        String name;
        try {
            name = AppUtils.resolveString(this, str);
        } catch (Exception unused) {
            name = str;
        }
        return name != null ? name : str;
    }

    /**
     * Runs once per upgrade. The flag is cleared before the work, so a failure part-way is not
     * retried on the next launch.
     */
    public final void migrateConfigurationIfNeeded() {
        if (PrefsStore.getBoolean(this, "new_version")) {
            PrefsStore.putBoolean2(this, "new_version", false);
            List kids = getDataManager().getAllKids();
            if (kids == null) {
                return;
            }
            // The configuration's apps are inserted under the data store's lock. Each kid is then
            // granted only the entries that belong to this package, plus the configured whitelist.
            ArrayList configApps = ConfigLoader.parseAppCategories(this, R.xml.configuration);
            HomeDataStore dataStore = getDataManager();
            synchronized (dataStore) {
                dataStore.appDao.insertApps(configApps);
            }
            for (Kid kid : (List<Kid>) kids) {
                for (AppObject appObject : (ArrayList<AppObject>) configApps) {
                    if (appObject.getEntry().contains(getPackageName())) {
                        getDataManager().insertKidApp(kid.getId(), appObject.getEntry(), AccessStatus.ENABLE.toString());
                    }
                }
                ConfigLoader.importWhitelist(this, getDataManager(), R.xml.configuration, kid.getId(), AccessStatus.ENABLE.toString());
            }
        }
    }

    public final boolean isPortrait() {
        return getResources().getConfiguration().orientation == 1;
    }

    public boolean isIntentResolvable(Intent intent) {
        return intent.resolveActivityInfo(getPackageManager(), 0) != null;
    }

    @Override
    public void onActivityResult(int i, int i2, @Nullable Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Request 1111 is the home-role request from setHomeLauncher. Any result other than
        // RESULT_OK falls back to the system home settings.
        if (i == 1111 && i2 != -1) {
            startActivityForResult(new Intent("android.settings.HOME_SETTINGS"), 2222);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Boolean.valueOf gives true only for "true", ignoring case, so any other stored value
        // turns immersive mode off. With no stored value, the default of true stays.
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
            // On API 30 and up this returns after hiding the bars. Re-hiding is left to
            // ImmersiveRunnable, not to a visibility listener.
            if (Build.VERSION.SDK_INT >= 30) {
                getWindow().setDecorFitsSystemWindows(false);
                WindowInsetsController insetsController = decorView.getWindowInsetsController();
                SdkExtensionHelper.setSystemBarsBehaviorDefault(insetsController);
                insetsController.hide(WindowInsets.Type.systemBars());
                return;
            }
            // Re-apply sticky immersive fullscreen whenever the system bars come back
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override // android.view.View.OnSystemUiVisibilityChangeListener
                public void onSystemUiVisibilityChange(int i) {
                    getWindow().getDecorView().setSystemUiVisibility(5382);
                }
            });
            // 5382 is IMMERSIVE_STICKY with fullscreen, hide-navigation and the stable layout
            // flags.
            decorView.setSystemUiVisibility(5382);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callbacks are removed before the handler is nulled. A pending ImmersiveRunnable
        // dereferences hideHandler, so it must not run after onPause.
        if (immersiveEnabled && this.hideHandler != null) {
            this.hideHandler.removeCallbacks(this.hideRunnable);
            this.hideHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i != 1) {
            return;
        }
        if (iArr.length > 0 && iArr[0] != 0) {
            Dialog dialog = this.permissionDeniedDialog;
            if (dialog == null || !dialog.isShowing()) {
                this.permissionDeniedDialog = new AlertDialog.Builder(this).setTitle(R.string.permisson_dlg_title).setMessage(R.string.permisson_dlg_msg_app).setPositiveButton(R.string.permisson_dlg_btn_setting, new OpenAppSettingsListener(this)).setCancelable(false).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (immersiveEnabled) {
            // The handler is recreated on each resume because onPause nulls it. The runnable is
            // reused.
            if (this.hideHandler == null) {
                this.hideHandler = new Handler();
                if (this.hideRunnable == null) {
                    this.hideRunnable = new ImmersiveRunnable(this);
                }
            }
            this.hideHandler.postDelayed(this.hideRunnable, 2000L);
        }
        // Only API 28 and below need WRITE_EXTERNAL_STORAGE. Without it, most screens bounce to
        // the welcome page, while Register and Welcome show a key-proof dialog. That dialog is not
        // stacked over the denied dialog or a copy of itself.
        if (Build.VERSION.SDK_INT <= 28 ? !hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") : false) {
            if (!(this instanceof RegisterActivity) && !(this instanceof WelcomeActivity)) {
                openPage("welcome");
            } else {
                Dialog dialog = this.permissionDeniedDialog;
                if (dialog == null || !dialog.isShowing()) {
                    Dialog dialog2 = this.permissionDialog;
                    if (dialog2 == null || !dialog2.isShowing()) {
                        this.permissionDialog = new Dialog(this, R.style.permissions_dialog);
                        this.permissionDialog.setContentView(R.layout.permission_box);
                        ((Button) this.permissionDialog.findViewById(R.id.btn_permissions)).setOnClickListener(new PermissionButtonListener(this));
                        this.permissionDialog.setOnKeyListener(new ConsumeKeyListener());
                        this.permissionDialog.show();
                    }
                }
            }
        }
    }

    public final void showPermissionDialog(String message, final boolean z) {
        new AlertDialog.Builder(this).setTitle(R.string.permisson_dlg_title).setMessage(message).setPositiveButton(R.string.permisson_dlg_btn_ok, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (z) {
                    HomeBaseActivity2.this.finish();
                }
            }
        }).setCancelable(false).show();
    }

    /**
     * RECURSION queries by path. Otherwise the path must parse to a media id, and if it does not,
     * null is returned.
     */
    public Cursor queryVideoCursor(String str, String str2) {
        Cursor cursor = null;
        if (str2.equals(MediaPathType.RECURSION.toString())) {
            return FileUtils.createQuery(1, str, Video.contentUri, "date_added DESC").query(getContentResolver());
        }
        String str3 = null;
        try {
            str3 = String.valueOf(FileUtils.getBucketId(str));
        } catch (Exception unused) {
        }
        if (str3 != null) {
            cursor = FileUtils.createIdQuery(1, str3, Video.contentUri, "date_added DESC").query(getContentResolver());
        }
        return cursor;
    }

    public final String resolvePageName(String str) {
        if (!str.equals("kid_home_page")) {
            return str;
        }
        // Themes 1 and 2 swap kid_home_page for the card layout. All other names pass through
        // unchanged.
        int themeSelect = getCurrentKid().getThemeSelect();
        System.out.println("them:" + themeSelect);
        return (themeSelect == 1 || themeSelect == 2) ? "kid_home_card_page" : str;
    }

    /**
     * Tries usage-access settings first, then the security settings screen, then the settings
     * root. The toasts guide the user to the right screen in the fallbacks.
     */
    public void openUsageAccessSettings() {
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
            Intent intent2 = new Intent("android.settings.SECURITY_SETTINGS");
            intent2.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$SecuritySettingsActivity"));
            intent2.setFlags(268435456);
            if (isIntentResolvable(intent2)) {
                startActivity(intent2);
                Toast.makeText(this, "Navigate to Apps with usage access", 1).show();
                return;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            Intent intent3 = new Intent("android.settings.SETTINGS");
            if (isIntentResolvable(intent3)) {
                startActivity(intent3);
                Toast.makeText(this, "Navigate to Security > Apps with usage access", 1).show();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * MockHomeActivity is enabled only while the chooser is launched and is disabled again at the
     * end. That disable runs right after startActivity, not when the user returns.
     */
    public final void setHomeLauncher() {
        setHomeActivityEnabled(this, 1);
        PackageManager packageManager = getPackageManager();
        ComponentName componentName = new ComponentName(this, MockHomeActivity.class);
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        // Read the MIUI version, if any, to pick the system chooser
        String readLine = null;
        BufferedReader bufferedReader = null;
        try {
            Process exec = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()), 1024);
            readLine = bufferedReader.readLine();
            bufferedReader.close();
        } catch (IOException unused) {
            readLine = null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException unused2) {
                }
            }
        }
        // MIUI is treated as a V5 or later name, or any name longer than two characters. For
        // example, "V6" passes because "V5".compareTo("V6") is below 0, and "V12" passes on
        // length, but "V4" fails.
        if (!TextUtils.isEmpty(readLine) && (2 < readLine.toUpperCase(Locale.US).length() || "V5".compareTo(readLine.toUpperCase(Locale.US)) <= 0)) {
            intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        } else {
            String emuiVersion = AppContextHolder.getRomVersion();
            if (!TextUtils.isEmpty(emuiVersion) && AppContextHolder.compareVersion(emuiVersion, "EmotionUI_3.1") >= 0) {
                intent.setComponent(new ComponentName("com.huawei.android.internal.app", "com.huawei.android.internal.app.HwResolverActivity"));
            } else {
                packageManager.setComponentEnabledSetting(componentName, 1, 1);
            }
        }
        // On API 34 and up, the home role is requested instead. The result comes back to
        // onActivityResult under request 1111.
        if (Build.VERSION.SDK_INT >= 34) {
            RoleManager roleManager = (RoleManager) getSystemService(RoleManager.class);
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
        // The final 2 and 1 mean COMPONENT_ENABLED_STATE_DISABLED and DONT_KILL_APP.
        packageManager.setComponentEnabledSetting(componentName, 2, 1);
    }

    public final void openPage(String str) {
        startActivity(ActivityRouter.createIntent(this, resolvePageName(str)));
    }

    public final void openPageClearTop(String str) {
        Intent createIntent = ActivityRouter.createIntent(this, resolvePageName(str));
        // CLEAR_TOP | SINGLE_TOP | NO_ANIMATION.
        createIntent.addFlags(604045312);
        startActivity(createIntent);
    }
}
