package com.ralnoro.iwawahome2.services;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralnoro.iwawahome2.R;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.HomeArea;

import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

import app.config.xml.DatabaseQueries;
import app.config.xml.PrefsUtils;
import app.config.xml.ToastUtils;
import app.data.HomeDataStore;
import shared.home.core.task.NotificationBarLockTask;
import shared.home.core.task.VolumeCheckTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppFilterService extends Service {
    private static final String TAG = "***AppFilter";
    public String lastPackageName = "";
    public String lastClassName = "";
    public Handler mainHandler = new Handler();
    public boolean stopRequested;
    /**
     * Static, so shared by every instance; filled in the static block below.
     */
    public static HashMap<String, Boolean> packageAccessMap = new HashMap();
    public List<String> blockedPackages;
    /**
     * isAppAllowed removes each entry as it uses it.
     */
    public List<String> skippedPackages = new ArrayList();
    public List<String> enabledPackages;
    public HomeDataStore settings;
    /**
     * Keyed by entry, this holds one kid's decisions and is cleared when the kid id changes.
     */
    public HashMap<String, Boolean> accessCache = new HashMap();
    public boolean lockNotificationBar = false;
    public String cachedSetting;
    public String mKidId;
    public boolean blockUnapprovedApps = false;
    /**
     * 0 means no app usage row is open; otherwise this holds the row's start time in ms.
     */
    public long mLastPackageStartTime;
    public long mGameLastPackageStartTime;
    public long mPendingLastPackageStartTime;
    public String currentAppEntry;
    public String currentGamePackage;
    public String settingsPackage = "com.android.settings";
    public String provisionPackage = "com.android.provision";
    public int count1 = 0;
    public int count2 = 0;
    public long mLastUsageStatsTime;
    public long mGameLastUsageStatsTime;
    public long mLastTotalTime = 0;
    public long mGameLastTotalTime = 0;
    /**
     * -1 means no app usage row is open.
     */
    public long _id = -1;
    /**
     * -1 means no instant-game row is open.
     */
    public long _instantId = -1;
    public FirebaseAnalytics analytics;
    public AudioManager audioManager;
    public AppMonitorThread monitorThread;
    public Runnable pendingDelayedTask;
    public final ExecutorService executor = Executors.newFixedThreadPool(5);
    public List<String> mediaStoreApps;
    public boolean hasUsageStatsPermission = false;

    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                executor.execute(new VolumeCheckTask(AppFilterService.this));
            }
            // App and instant-game bookkeeping here both run only while an app row's start time is
            // set.
            if (mLastPackageStartTime != 0) {
                if ("android.intent.action.SCREEN_ON".equals(action)) {
                    System.out.println("开屏");
                    long nowTime = startOfToday();
                    // A row left open across midnight while the screen was off is closed, and a
                    // fresh row starts at the current time with a zero total.
                    if (mLastPackageStartTime < nowTime) {
                        updateAppUsage(1);
                    }
                    if (mGameLastPackageStartTime < nowTime) {
                        updateInstantUsage(1);
                    }
                    // Resets the accumulation baseline so the screen-off interval is not added to
                    // either total.
                    mLastUsageStatsTime = currentTimeMillis();
                    mGameLastUsageStatsTime = currentTimeMillis();
                } else if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    System.out.println("锁屏");
                    long nowTime = startOfToday();
                    if (mLastPackageStartTime != 0 && _id != -1) {
                        if (mLastPackageStartTime < nowTime) {
                            mLastPackageStartTime = nowTime;
                            // The day changed while the app ran. Time up to one millisecond before
                            // midnight goes to yesterday's total, then updateAppUsage(0) closes
                            // that row and opens one starting at midnight. Example: stats time
                            // 23:50 and screen off at 00:10 add about 10 minutes to yesterday and
                            // start today with 10 minutes.
                            mLastTotalTime = mLastTotalTime + (nowTime - 1) - mLastUsageStatsTime;
                            updateAppUsage(0);
                        } else {
                            // On the same day the elapsed time is added and the start time moves
                            // to now. Screen-off time is not counted because SCREEN_ON resets
                            // mLastUsageStatsTime before the next accumulation.
                            mLastPackageStartTime = currentTimeMillis();
                            mLastTotalTime = mLastTotalTime + (currentTimeMillis() - mLastUsageStatsTime);
                        }
                    }
                    if (mGameLastPackageStartTime != 0 && _instantId != -1) {
                        if (mGameLastPackageStartTime < nowTime) {
                            mGameLastPackageStartTime = nowTime;
                            mGameLastTotalTime = mGameLastTotalTime + (nowTime - 1) - mGameLastUsageStatsTime;
                            updateInstantUsage(0);
                        } else {
                            mGameLastPackageStartTime = currentTimeMillis();
                            mGameLastTotalTime = mGameLastTotalTime + (currentTimeMillis() - mGameLastUsageStatsTime);
                        }
                    }
                }
            }
        }
    };

    public BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (!TextUtils.isEmpty(reason)) {
                // Opening recents or the assistant sends the user back home after 200 ms. An empty
                // reason is ignored.
                if (reason.equals("recentapps") || reason.equals("assist")) {
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        public void run() {
                            // Apps cannot send CLOSE_SYSTEM_DIALOGS from API 31, so it is only
                            // tried below that. Going home still happens on every version.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                Intent intent = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                                intent.putExtra("reason", "globalactions");
                                getApplication().sendBroadcast(intent);
                            }
                            AppFilterService.this.gotoHome();
                        }
                    }, 200L);
                }
            }
        }
    };


    public AppFilterService() {
    }

    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Read once per instance. A permission granted later counts only after the service is
        // recreated, and without it no monitor thread starts.
        hasUsageStatsPermission = app.util2.AppUtils.hasUsageStatsPermission(getApplicationContext());
        settings = ((CrashHandlerApplication) getApplication()).getDataManager();
        settings.getBooleanSetting("key_allow_usb_connection");
        lockNotificationBar = settings.getBooleanSetting("key_lock_notification_bar");
        cachedSetting = settings.getActiveKidId();
        blockUnapprovedApps = settings.getBooleanSetting("key_block_unapproved_app_enabled");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(closeDialogReceiver, intentFilter);
        IntentFilter screenOnOff = new IntentFilter();
        screenOnOff.addAction("android.intent.action.SCREEN_ON");
        screenOnOff.addAction("android.intent.action.SCREEN_OFF");
        screenOnOff.addAction("android.media.VOLUME_CHANGED_ACTION");
        // The notification bar lock is only scheduled below API 31. onDestroy cancels the pending
        // task with removeCallbacksAndMessages.
        if (lockNotificationBar && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            pendingDelayedTask = new NotificationBarLockTask(this);
            mainHandler.postDelayed(pendingDelayedTask, 600L);
        }

        // Runs once at start and again on each VOLUME_CHANGED_ACTION.
        executor.execute(new VolumeCheckTask(this));
        registerReceiver(screenReceiver, screenOnOff);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d("***AppFilter", "onDestroy");
        if (monitorThread != null) {
            // Interrupting wakes the thread from its sleep and ends the loop.
            monitorThread.interrupt();
            monitorThread = null;
        }

        unregisterReceiver(closeDialogReceiver);
        unregisterReceiver(screenReceiver);
        mainHandler.removeCallbacksAndMessages((Object) null);
        stopForeground(true);

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("***AppFilter", "onStartCommand" + mLastPackageStartTime);
        System.out.println("========================:onStartCommand");
        // A null intent does nothing.
        if (intent != null) {
            String kidId = intent.getStringExtra("iwawahome2.intent.extra.kid_id");
            boolean isLogin = intent.getBooleanExtra("iwawahome2.intent.extra.user.type", false);
            intent.getBooleanExtra("iwawahome2.intent.extra.recents_enable", false);
            System.out.println("========================:userType=" + isLogin);
            System.out.println("1========================:mKidId=" + mKidId + ",kidId=" + kidId);

            // The kid id is taken only from intents flagged as a user login. A different id, or
            // null, clears the access cache so the previous kid's decisions are not reused.
            if (isLogin) {
                if (kidId == null || !kidId.equals(mKidId)) {
                    mKidId = kidId;
                    accessCache.clear();
                }
            }

            // The enabled list is reloaded on every start command. Database calls are serialized
            // on settings throughout.
            synchronized (settings) {
                enabledPackages = settings.appInfoDao.getWhiteListPackages(AccessStatus.ENABLE.toString());
            }
            System.out.println("2========================:" + mKidId);

            try {
                // At most one monitor thread runs. A new one starts only when none exists or the
                // previous one has ended.
                if (hasUsageStatsPermission && (monitorThread == null || !monitorThread.isAlive())) {
                    monitorThread = new AppMonitorThread();
                    monitorThread.start();
                }
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }

        // If the process is killed, the service is not recreated until started again.
        return START_NOT_STICKY;
    }

    public static void start(Context context, String kidId) {
        System.out.println("========================:startAppFilterService");

        try {
            // setPackage makes the action resolve only within this app, which service intents
            // require from API 21.
            Intent service = new Intent("iwawahome2.intent.action.APP_FILTER_SERVICE");
            service.setPackage(context.getPackageName());
            service.putExtra("iwawahome2.intent.extra.kid_id", kidId);
            service.putExtra("iwawahome2.intent.extra.recents_enable", false);
            // The login flag is always set here, so the kid id in this intent is applied.
            service.putExtra("iwawahome2.intent.extra.user.type", true);
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void stop(Context context) {
        try {
            Intent service = new Intent("iwawahome2.intent.action.APP_FILTER_SERVICE");
            service.setPackage(context.getPackageName());
            context.stopService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Wall-clock time, so changing the device clock shifts start times and totals.
     */
    public final long currentTimeMillis() {
        Date date = new Date();
        return date.getTime();
    }

    /** Returns the time of today's midnight. */
    public final long startOfToday() {
        // The result is in the default time zone, and one millisecond before it marks the end of
        // yesterday.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date date = c.getTime();
        return date.getTime();
    }

    public static void stopAppUsage(AppFilterService service) {
        if (service.mLastPackageStartTime != 0 && service._id != -1) {
            Log.d("***AppFilter", "stop app: " + service.lastPackageName);
            long current = service.currentTimeMillis();
            long nowTime = service.startOfToday();
            if (service.mLastPackageStartTime < nowTime) {
                // Same arithmetic as the screen-off path: when the row began before today, the
                // total runs to midnight minus 1 ms.
                service.mLastTotalTime = service.mLastTotalTime + nowTime - 1 - service.mLastUsageStatsTime;
                service.updateAppUsage(2);
            } else {
                service.mLastTotalTime = service.mLastTotalTime + current - service.mLastUsageStatsTime;
                service.updateAppUsage(3);
            }

            System.out.println("current：" + service.formatTime(service.mLastUsageStatsTime, "yyyy-MM-dd H:m:s"));
            System.out.println("current：" + service.formatTime(current, "yyyy-MM-dd H:m:s"));
            System.out.println("current：" + service.mLastTotalTime + "----" + current + "----" + service.mLastUsageStatsTime);
            // Clearing every field, with _id back to -1, is what lets startAppUsage open a new row
            // next time.
            service.currentAppEntry = null;
            service.mLastPackageStartTime = 0;
            service.mLastUsageStatsTime = 0;
            service.mLastTotalTime = 0;
            service._id = -1;
        }

    }

    public static void startAppUsage(AppFilterService service, String packageName, String className) {
        System.out.println("appUsageId:" + service._id);
        // No row is opened without a kid id, for the system settings package, or while a row is
        // already open.
        if (service.mKidId != null
                && !packageName.equals("com.android.settings")) {
            if (service._id == -1) {
                Log.d("***AppFilter", "start app: " + packageName);
                // Own activities are stored as "package/class", the same form checked against
                // AppUtils.getDefaultShortcuts in the monitor loop. Other apps use the same
                // "package/class" entry form as the app list.
                if (packageName.equals(service.getPackageName())) {
                    service.currentAppEntry = packageName + "/" + className;
                } else {
                    service.currentAppEntry = packageName + "/" + className;
                }

                System.out.println("appStart:" + service.currentAppEntry);
                service.mLastPackageStartTime = service.currentTimeMillis();
                service.mLastUsageStatsTime = service.mLastPackageStartTime;
                synchronized (service.settings) {
                    service._id = service.settings.usageStatsDao.insertUsageStat(service.mKidId, service.currentAppEntry,
                            service.mLastPackageStartTime, service.mLastPackageStartTime);
                }
                System.out.println("appStart:" + service._id);
            }
        }

    }

    public boolean isMyLauncherDefault() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> homeActivities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        ArrayList filterHomeActivities = new ArrayList();
        // No home activity, or this app as the only one, counts as default.
        if (homeActivities.size() < 1) {
            return true;
        } else {
            String packageName;
            if (homeActivities.size() == 1) {
                packageName = homeActivities.get(0).activityInfo.packageName;
                if (getPackageName().equals(packageName)) {
                    return true;
                }
            } else {
                // Settings, provisioning and this app's own home entries are ignored. If nothing
                // else handles HOME, this app counts as default.
                for (ResolveInfo resolveInfo : homeActivities) {
                    packageName = resolveInfo.activityInfo.packageName;
                    if (!settingsPackage.equals(packageName) && !provisionPackage.equals(packageName) && !getPackageName().equals(packageName)) {
                        filterHomeActivities.add(packageName);
                    }
                }

                if (filterHomeActivities.size() < 1) {
                    return true;
                }
            }

            // Otherwise this app is default only when it has a preferred HOME activity recorded.
            IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
            filter.addCategory("android.intent.category.HOME");
            ArrayList<IntentFilter> intentList = new ArrayList();
            intentList.add(filter);
            ArrayList<ComponentName> cnList = new ArrayList();
            getPackageManager().getPreferredActivities(intentList, cnList, getPackageName());
            return cnList.size() != 0;
        }
    }

    /** Restarts the time limit service when the home process is no longer running. */
    public static void restartTimeLimitIfStopped(AppFilterService service) {
        // Acts only when the time limit flag is set. A failed process query leaves
        // homeProcessRunning false, so that case restarts the time limit service.
        boolean timeLimitRunning = PrefsUtils.getBoolean2(service.getApplicationContext(), "pref_time_limit_running");
        if (timeLimitRunning) {
            Context context = service.getApplicationContext();
            String currentProcessName = Application.getProcessName();
            boolean homeProcessRunning = false;
            try {
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningAppProcesses().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().processName.equals("com.ralnoro.zalvovex.iwawahome")) {
                        homeProcessRunning = true;
                        break;
                    }
                }
            } catch (Exception e) {
            }

            if (!homeProcessRunning) {
                boolean enableFastChannel = PrefsUtils.getBoolean2(service.getApplicationContext(), "pref_time_limit_fastchannel");
                Log.d("***AppFilter", "restart time limit service..." + enableFastChannel);
                System.out.println("拦截服务开启的时间限制服务.................");
                TimeLimitService.start(service.getApplicationContext(), enableFastChannel);
            }
        }
    }


    public static boolean isAppAllowed(AppFilterService service, String packageName, String className) {
        boolean open;
        System.out.println("packageName：" + packageName);
        // A null package or class always denies.
        if (packageName != null && className != null) {
            List<PackageInfo> pkgList = service.getPackageManager().getInstalledPackages(0);
            open = false;

            int i;
            // Scans the whole installed-package list on every call to find the call app.
            for (i = 0; i < pkgList.size(); ++i) {
                PackageInfo info = pkgList.get(i);
                if (info.packageName.equalsIgnoreCase("com.ralnoro.zalvovex.iwawacall")) {
                    open = true;
                    break;
                }
            }

            // By && and || precedence, the call-related packages are allowed only when the call
            // app is installed. Any package under the prefix tested last is allowed either way.
            if (open && (packageName.startsWith("com.android.incallui") || (packageName.equals("com.ralnoro.zalvovex.iwawacall") || packageName.equals("com.android.phone") || packageName.equals("com.android.dialer"))) || packageName.startsWith("com.ralnoro")) {
                return true;
            }

            if (service.enabledPackages != null && service.enabledPackages.contains(packageName) || packageName.equals("com.android.systemui") && className.contains("recent.RecentsActivity") || packageName.equals("android") && (className.equals("com.android.internal.app.ResolverActivity") || className.equals("com.android.internal.app.ChooserActivity"))) {
                return true;
            } else if (service.skippedPackages.contains(packageName)) {
                service.skippedPackages.remove(packageName);
                return true;
            } else if (packageAccessMap.containsKey(packageName)) {
                return packageAccessMap.get(packageName).booleanValue();
            } else {
                // Camera and image-picker apps are collected once per service instance and never
                // refreshed, so apps installed later are not added.
                if (service.mediaStoreApps == null) {
                    service.mediaStoreApps = new ArrayList();
                    for (ResolveInfo info : service.getPackageManager().queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE"), PackageManager.MATCH_DEFAULT_ONLY)) {
                        service.mediaStoreApps.add(info.activityInfo.packageName);
                    }

                    for (ResolveInfo info : service.getPackageManager().queryIntentActivities(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PackageManager.MATCH_DEFAULT_ONLY)) {
                        service.mediaStoreApps.add(info.activityInfo.packageName);
                    }

                    Log.d("***AppFilter", "media store app num: " + service.mediaStoreApps.size());
                }

                if (service.mediaStoreApps.contains(packageName)) {
                    return true;
                } else {
                    String entry = packageName + "/" + className;
                    // Results, denials included, are cached per entry. The cache is cleared only
                    // when onStartCommand sees a different kid id, so a changed access status
                    // shows up only after that.
                    if (service.accessCache.containsKey(entry)) {
                        return service.accessCache.get(entry).booleanValue();
                    } else {
                        if (service.mKidId != null) {
                            String savedAccess;
                            synchronized (service.settings) {
                                savedAccess = DatabaseQueries.queryString(service.settings.kidAppDao.dbHelper.getReadableDatabase(), "kid_apps", "status", "kid_id = ? AND app_entry = ?", new String[]{"status"}, new String[]{service.mKidId, entry});
                            }

                            if (savedAccess != null && savedAccess.equals(AccessStatus.ENABLE.toString())) {
                                service.accessCache.put(entry, true);
                                return true;
                            }
                        }

                        // With no kid id, or a status other than ENABLE, the entry is cached as
                        // denied.
                        service.accessCache.put(entry, false);
                        return false;
                    }
                }
            }
        } else {
            open = false;
            return open;
        }
    }

    /**
     * Uses the default locale and time zone, and only feeds log output.
     */
    public String formatTime(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(time);
        calendar.setTime(date);
        Date currdate = calendar.getTime();
        return sdf.format(currdate);
    }

    public boolean onAppBlocked(String packageName, String className) {
        throw new NullPointerException();
    }

    public void gotoHome() {
        System.out.println("gotoHome");
        Log.d("***AppFilter", "gotoHome");

        try {
            boolean unlockHomeButton = settings.getBooleanSetting("key_lock_home_button");
            boolean myLauncherDefault = isMyLauncherDefault();
            System.out.println("mUnlockHomeButton:" + unlockHomeButton);
            System.out.println("isMyLauncherDefault:" + myLauncherDefault);
            Intent intent;
            // HOME goes straight to the launcher only when key_lock_home_button is set and this
            // app is the default. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
            // service.
            if (unlockHomeButton && myLauncherDefault) {

                intent = new Intent("android.intent.action.MAIN");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.HOME");
                intent.addCategory("android.intent.category.DEFAULT");
                this.startActivity(intent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Settings.canDrawOverlays(this)) {
                ComponentName componentName = new ComponentName("com.ralnoro.zalvovex.iwawahome", "com.ralnoro.iwawahome2.ui.ServiceToActivity");
                intent = new Intent();
                intent.setComponent(componentName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // PendingIntent requires FLAG_IMMUTABLE from API 31.
                PendingIntent pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            System.out.println("e:" + e.getMessage());
            e.printStackTrace();
        }

    }

    // Packages with a fixed access decision: true is always allowed, false is always blocked.
    static {
        // A true entry also keeps the monitor loop from acting on that package while an app usage
        // row is open.
        packageAccessMap.put("com.android.launcher", false);
        packageAccessMap.put("com.android.launcher3", false);
        packageAccessMap.put("com.android.settings", false);
        packageAccessMap.put("android", true);
        packageAccessMap.put("com.android.systemui", true);
        packageAccessMap.put("com.google.android.gsf", true);
        packageAccessMap.put("com.google.android.gsf.login", true);
        packageAccessMap.put("com.google.android.gms", true);
        packageAccessMap.put("com.android.packageinstaller", true);
        packageAccessMap.put("com.google.android.packageinstaller", true);
        packageAccessMap.put("com.android.permissioncontroller", true);
        packageAccessMap.put("com.google.android.permissioncontroller", true);
        packageAccessMap.put("com.android.musicfx", true);
        packageAccessMap.put("com.android.documentsui", true);
        packageAccessMap.put("com.google.providers.downloads", true);
        packageAccessMap.put("com.android.inputmethod.latin", true);
        packageAccessMap.put("com.google.android.inputmethod.latin", true);
        packageAccessMap.put("com.android.inputmethod.pinyin", true);
        packageAccessMap.put("com.google.android.inputmethod.pinyin", true);
        packageAccessMap.put("com.android.providers.media.module", true);
        packageAccessMap.put("com.google.android.providers.media.module", true);
        packageAccessMap.put("com.google.android.apps.docs", true);
        packageAccessMap.put("com.android.soundrecorder", true);
        packageAccessMap.put("com.google.android.soundrecorder", true);
        packageAccessMap.put("com.android.deskclock", true);
        packageAccessMap.put("com.google.android.deskclock", true);
        packageAccessMap.put("com.android.setupwizard", true);
        packageAccessMap.put("com.google.android.setupwizard", true);
        packageAccessMap.put("com.adups.fota", true);
        packageAccessMap.put("com.adups.fota.sysoper", true);
        packageAccessMap.put("com.fw.upgrade.sysoper", true);
        packageAccessMap.put("com.lbe.security.miui", true);
        packageAccessMap.put("com.miui.packageinstaller", true);
        packageAccessMap.put("com.miui.securitycenter", true);
        packageAccessMap.put("com.samsung.android.packageinstaller", true);
        packageAccessMap.put("org.rock.zlibrary.ui.android", true);
    }

    /**
     * type 0: day changed while the screen was off, 1: screen turned on on a new day,
     * 2: app stopped on a new day, 3: app stopped on the same day.
     */
    public final void updateAppUsage(int type){
        // Does nothing without a kid id or an open row.
        if (mKidId != null && _id != -1) {
            long nowTime = startOfToday();

            // Order matters here. logAppUsage writes to the old row's _id before insertAppUsage
            // replaces _id with the new row. Yesterday's row closes at midnight minus 1 ms and
            // today's opens at midnight. The total already covers midnight to now, but the new row
            // is inserted with 0 and gets it on the next update.
            if(type == 0){
                logAppUsage(nowTime - 1, mLastTotalTime);
                mLastTotalTime = currentTimeMillis() - nowTime;
                insertAppUsage(nowTime, nowTime, 0);
            }
            else if(type == 1){
                // Must run before mLastPackageStartTime is replaced, because the analytics event
                // reads it as the begin time.
                logAppUsage(mLastPackageStartTime, mLastTotalTime);
                mLastPackageStartTime = currentTimeMillis();
                mLastTotalTime = 0;
                insertAppUsage(mLastPackageStartTime, mLastPackageStartTime, 0);
            }
            else if(type == 2){
                // The app stopped after midnight, so yesterday's row is closed and a finished row
                // for today covers midnight to now. Example: stopping at 00:05 gives a diff of
                // 300000 ms.
                logAppUsage(nowTime - 1, mLastTotalTime);
                insertAppUsage(nowTime, currentTimeMillis(), currentTimeMillis() - nowTime);
            }
            else if(type == 3){
                logAppUsage(currentTimeMillis(), mLastTotalTime);
            }
        }
    }

    /**
     * Replaces _id with the new row, so callers must log the old row first.
     */
    public final void insertAppUsage(long lastPackageStartTime, long time, long diff){
        synchronized(settings) {
            _id = settings.usageStatsDao.insertStat(mKidId, currentAppEntry, lastPackageStartTime, time, diff);
        }
    }

    public final void logAppUsage(long time, long totalTime){
        synchronized(settings) {
            settings.usageStatsDao.updateUsageStat(_id, time, totalTime);
        }

        System.out.println("usageStatsApp:" + currentAppEntry);
        // No analytics event without an entry. The begin time is the current value of
        // mLastPackageStartTime.
        if (!TextUtils.isEmpty(currentAppEntry)) {
            Bundle bundle = new Bundle();
            bundle.putString("iwh_app_entry", currentAppEntry);
            bundle.putLong("iwh_begin_time", mLastPackageStartTime);
            bundle.putLong("iwh_end_time", time);
            bundle.putLong("iwh_use_time", totalTime);
            System.out.println("usageStatsApp--------" + bundle.toString());
            analytics.logEvent("iwh_usage_stats_app", bundle);
        }
    }

    /**
     * Same day-split rules as updateAppUsage, applied to the instant-game row and game fields.
     */
    public final void updateInstantUsage(int type){
        if (mKidId != null && _instantId != -1) {
            long nowTime = startOfToday();

            if(type == 0){
                logInstantUsage(nowTime - 1, mGameLastTotalTime);
                mGameLastTotalTime = currentTimeMillis() - nowTime;
                insertInstantUsage(nowTime, nowTime, 0);
            }
            else if(type == 1){
                logInstantUsage(mGameLastPackageStartTime, mGameLastTotalTime);
                mGameLastPackageStartTime = currentTimeMillis();
                mGameLastTotalTime = 0;
                insertInstantUsage(mGameLastPackageStartTime, mGameLastPackageStartTime, 0);
            }
            else if(type == 2){
                logInstantUsage(nowTime - 1, mGameLastTotalTime);
                insertInstantUsage(nowTime, currentTimeMillis(), currentTimeMillis() - nowTime);
            }
            else if(type == 3){
                logInstantUsage(currentTimeMillis(), mGameLastTotalTime);
            }
        }
    }

    public final void insertInstantUsage(long lastPackageStartTime, long time, long diff){
        String gamePackageName = PrefsUtils.getString2(getApplicationContext(), "GAME_PACKAGE_NAME");
        System.out.println("instantStart:" + gamePackageName);
        // Without a GAME_PACKAGE_NAME preference no row is opened and _instantId keeps its old
        // value.
        if (!TextUtils.isEmpty(gamePackageName)) {
            _instantId = settings.sessionDao.insertStat(mKidId, gamePackageName, lastPackageStartTime, time, diff);
            System.out.println("instantUsageId:" + _instantId);
            // Moves the game baseline to now, so the next accumulation starts with the new row.
            mGameLastPackageStartTime = currentTimeMillis();
            mGameLastUsageStatsTime = mGameLastPackageStartTime;
        }
    }

    public final void logInstantUsage(long time, long totalTime){
        synchronized(settings) {
            settings.sessionDao.updateUsageStat(_instantId, time, totalTime);
        }

        System.out.println("usageStatsInstant:" + currentGamePackage);
        if (!TextUtils.isEmpty(currentGamePackage)) {
            Bundle bundle = new Bundle();
            bundle.putString("iwh_app_entry", currentGamePackage);
            bundle.putLong("iwh_begin_time", mGameLastPackageStartTime);
            bundle.putLong("iwh_end_time", time);
            bundle.putLong("iwh_use_time", totalTime);
            System.out.println("usageStatsInstant--------" + bundle.toString());
            analytics.logEvent("iwh_usage_stats_instant", bundle);
        }
    }

    public static void stopInstantUsage(AppFilterService service) {
        System.out.println("instant--------------instantStop");
        System.out.println("mGameLastPackageStartTime:" + service.mGameLastPackageStartTime + "--" + service._instantId);
        // Same bookkeeping as stopAppUsage for the instant-game row. All game fields are reset so
        // startInstantUsage can open a new row.
        if (service.mGameLastPackageStartTime != 0 && service._instantId != -1) {
            Log.d("***AppFilter", "stop app: " + service.lastPackageName);
            long current = service.currentTimeMillis();
            long nowTime = service.startOfToday();
            if (service.mGameLastPackageStartTime < nowTime) {
                service.mGameLastTotalTime = service.mGameLastTotalTime + nowTime - 1 - service.mGameLastUsageStatsTime;
                service.updateInstantUsage(2);
            } else {
                service.mGameLastTotalTime = service.mGameLastTotalTime + current - service.mGameLastUsageStatsTime;
                service.updateInstantUsage(3);
            }

            service.currentGamePackage = null;
            service.mGameLastPackageStartTime = 0;
            service.mGameLastUsageStatsTime = 0;
            service.mGameLastTotalTime = 0;
            service._instantId = -1;
        }

    }

    public static void startInstantUsage(AppFilterService appFilterService) {
        System.out.println("instant--------------instantStart");
        // The game package is read from preferences again on every start.
        appFilterService.currentGamePackage = PrefsUtils.getString2(appFilterService.getApplicationContext(), "GAME_PACKAGE_NAME");
        System.out.println("instantStart:" + appFilterService.currentGamePackage);
        if (appFilterService.mKidId != null
                && !TextUtils.isEmpty(appFilterService.currentGamePackage)) {
            // Only one instant-game row is open at a time.
            if (appFilterService._instantId == -1) {
                appFilterService.mGameLastPackageStartTime = appFilterService.currentTimeMillis();
                appFilterService.mGameLastUsageStatsTime = appFilterService.mGameLastPackageStartTime;
                appFilterService._instantId = appFilterService.settings.sessionDao.insertStat(appFilterService.mKidId, appFilterService.currentGamePackage, appFilterService.mGameLastPackageStartTime, appFilterService.mGameLastPackageStartTime, 0);
                System.out.println("instantStart:" + appFilterService._instantId);
            }
        }

    }

    /** Polls the foreground activity and records usage or blocks unapproved apps. */
    public class AppMonitorThread extends Thread {
        private AppMonitorThread() {
        }

        public void run() {
            // Reset on each start. It is set again when a blocked app sends the user back to
            // Android.
            AppFilterService.this.stopRequested = false;
            long counter = 0;

            while (!this.isInterrupted() && !AppFilterService.this.stopRequested) {
                String packageName;
                String className;
                try {
                    // Interrupting during this sleep ends the loop through the catch below.
                    Thread.sleep(200);
                    ActivityManager am = (ActivityManager) AppFilterService.this.getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
                    // Below API 21 the top task is read directly; getRunningTasks(1) returns at
                    // most one entry.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
                        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                        packageName = runningTaskInfo.topActivity.getPackageName();
                        className = runningTaskInfo.topActivity.getClassName();
                    } else {
                        UsageStatsManager usageStatsManager = (UsageStatsManager) AppFilterService.this.getSystemService(Context.USAGE_STATS_SERVICE);
                        long t = System.currentTimeMillis();
                        // Looks back 10 seconds and keeps the last ACTIVITY_RESUMED event, the
                        // most recent foreground activity. If nothing resumed in that window the
                        // package stays empty and the poll is skipped.
                        UsageEvents usageEvents = usageStatsManager.queryEvents(t - 10000L, t);

                        UsageEvents.Event event = new UsageEvents.Event();
                        className = "";
                        packageName = "";
                        while (usageEvents.hasNextEvent()) {
                            usageEvents.getNextEvent(event);
                            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                                packageName = event.getPackageName();
                                className = event.getClassName();
                            }
                        }
                    }

                    if (TextUtils.isEmpty(packageName)) {
                        continue;
                    }

                    // Acts when the package has no fixed entry, is fixed as blocked, or no app
                    // usage row is open. Packages fixed as allowed, such as keyboards and system
                    // UI, are passed over while a row is open, so typing or pulling down the shade
                    // does not end the current app's usage row.
                    if (!AppFilterService.packageAccessMap.containsKey(packageName) || !AppFilterService.packageAccessMap.get(packageName) || currentAppEntry == null) {
                        // A package change counts only after the new package has been seen for at
                        // least 1000 ms. The first sighting stores the time and skips. With 200 ms
                        // polls the switch lands about five polls later, and until then the
                        // previous row stays open.
                        if (!packageName.equals(lastPackageName)) {

                            // The new foreground app must stay for at least a second before it counts
                            if (AppFilterService.this.mPendingLastPackageStartTime == 0) {
                                AppFilterService.this.mPendingLastPackageStartTime = AppFilterService.this.currentTimeMillis();
                                continue;
                            }

                            if (AppFilterService.this.currentTimeMillis() - AppFilterService.this.mPendingLastPackageStartTime < 1000) {
                                continue;
                            }

                            AppFilterService.stopAppUsage(AppFilterService.this);
                            AppFilterService.stopInstantUsage(AppFilterService.this);
                            counter = 0;
                        }

                        // Own activities are tracked by class, on class changes only, and never go
                        // through the blocking check.
                        if (packageName.equals(AppFilterService.this.getPackageName()) && !TextUtils.isEmpty(className)) {
                            if (!className.equals(lastClassName)) {
                                List<String> workList = new ArrayList();
                                workList.add("com.ralnoro.iwawahome2.ui.KidLoginPageActivity");
                                workList.add("com.ralnoro.iwawahome2.ui.KidHomePageActivity");
                                workList.add("com.ralnoro.iwawahome2.ui.KidHomePageCardActivity");
                                workList.add("com.ralnoro.iwawahome2.ui.KidAllAppsActivity");
                                workList.add("com.ralnoro.iwawahome2.ui.KidRestPageActivity");
                                // Returning to the kid login, home, all-apps or rest pages ends
                                // the current app usage row.
                                if (workList.contains(className)) {
                                    AppFilterService.stopAppUsage(AppFilterService.this);
                                }

                                List<String> whiteList = app.config.xml.AppUtils.getDefaultShortcuts();
                                // Only own activities listed by getDefaultShortcuts get a usage row.
                                if (whiteList.contains(packageName + "/" + className)) {
                                    AppFilterService.startAppUsage(AppFilterService.this, packageName, className);
                                }

                                // The game player activities open an instant-game row, and any
                                // other own activity closes it. The ad activity is the exception,
                                // so an ad shown during a game keeps the game's row open.
                                if (!"com.ralnoro.zalvovex.iwawainstant.game.ui.GamePlayerActivity".equals(className) && !"com.ralnoro.zalvovex.iwawainstant.game.ui.PortraitGamePlayerActivity".equals(className)) {
                                    if (!"com.google.android.gms.ads.AdActivity".equals(className)) {
                                        stopInstantUsage(AppFilterService.this);
                                    }
                                } else {
                                    startInstantUsage(AppFilterService.this);
                                }

                                // Clearing the pending time lets the next package change start its
                                // own one-second wait.
                                AppFilterService.this.mPendingLastPackageStartTime = 0;
                                AppFilterService.this.lastPackageName = packageName;
                                AppFilterService.this.lastClassName = className;

                            }
                        } else {
                            // Blocking applies only on a package change with unapproved-app
                            // blocking on. isAppAllowed is evaluated last, so it is not called
                            // otherwise.
                            if (!packageName.equals(AppFilterService.this.lastPackageName) && AppFilterService.this.blockUnapprovedApps && !AppFilterService.isAppAllowed(AppFilterService.this, packageName, className)) {
                                if (AppFilterService.this.blockedPackages != null && AppFilterService.this.blockedPackages.contains(packageName)) {
                                    AppFilterService.this.onAppBlocked(packageName, className);
                                } else {
                                    PrefsUtils.putString3(AppFilterService.this, "pref_last_blocked_app", packageName);
                                    Log.d("***AppFilter", "filter app: " + packageName + "/" + className);

                                    // No toast is shown over the recents screen.
                                    if (!packageName.equals("com.android.systemui") || !className.contains("RecentsActivity")) {
                                        try {
                                            final String message = String.format(AppFilterService.this.getResources()
                                                    .getString(R.string.app_has_been_blocked));
                                            // The toast is posted because it must be shown from
                                            // the main thread.
                                            AppFilterService.this.mainHandler.post(new Runnable() {
                                                public void run() {
                                                    ToastUtils.makeToast(AppFilterService.this.getApplication(), message, Gravity.BOTTOM, R.color.yellow)
                                                            .show();
                                                }
                                            });
                                        } catch (Exception e) {
                                            System.out.println("e:" + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }

                                    System.out.println("HomeArea--");
                                    // In the BACKTOANDROID home area the service stops instead of
                                    // sending the user home, and stopRequested ends this loop
                                    // after the current poll.
                                    if (PrefsUtils.getHomeArea(AppFilterService.this.getApplicationContext()) == HomeArea.BACKTOANDROID) {
                                        AppFilterService.this.stopRequested = true;
                                        AppFilterService.this.stopSelf();
                                    } else {
                                        AppFilterService.this.mainHandler.post(new Runnable() {
                                            public void run() {
                                                AppFilterService.this.gotoHome();
                                            }
                                        });
                                    }
                                }
                            } else {
                                System.out.println("true");
                                // startAppUsage does nothing while a row is open. The accepted
                                // package change above has already closed it.
                                if (!packageName.equals(AppFilterService.this.lastPackageName)) {
                                    AppFilterService.startAppUsage(AppFilterService.this, packageName, className);
                                }
                            }

                            // lastPackageName is updated for blocked packages too, so a blocked
                            // app is filtered once per appearance rather than on every 200 ms
                            // poll. It is checked again only after another package has been seen.
                            AppFilterService.this.mPendingLastPackageStartTime = 0;
                            AppFilterService.this.lastPackageName = packageName;
                            AppFilterService.this.lastClassName = className;

                            ++counter;
                            // counter grows once per handled poll outside this app and resets on
                            // each package change. The check therefore runs about every 50 polls,
                            // roughly ten seconds at 200 ms each.
                            if (counter % 50 == 0) {
                                AppFilterService.restartTimeLimitIfStopped(AppFilterService.this);
                            }
                        }

                    }
                } catch (InterruptedException e) {
                    AppFilterService.this.stopSelf();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }


    public static class AppFilterInnerService extends Service {
        public AppFilterInnerService() {
        }

        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        public void onCreate() {
            super.onCreate();
        }

        public void onDestroy() {
            super.onDestroy();
        }

        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground with id 1235 and an empty notification, then stops at once.
            // Nothing else is done here.
            this.startForeground(1235, new Notification());
            this.stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
