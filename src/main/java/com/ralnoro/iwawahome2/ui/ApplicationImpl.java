/*
 * Sets up the application process. attachBaseContext installs MultiDex and, in the main process on
 * Android 9, swaps the platform activity-manager singleton for a proxy. onCreate then derives the
 * account tier, starts analytics and creates the default notification channel. In the main process
 * only, it also registers a package-change receiver and launches StartupTask; when storage is
 * usable it imports default kid data, applies a volume range and loads lock settings into static
 * fields. These static fields are process-wide state read elsewhere, such as by StartupTask, so
 * they only hold configured values after onCreate runs. The account tier is recomputed whenever
 * registration finishes.
 */
package com.ralnoro.iwawahome2.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.enums.Account;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import common.AppContextHolder;
import receiver.PackageChangeReceiver;
import app.register2.RegisterConfig2;
import task.DelayedStartTask;
import app.config.xml.ActivityManagerHookHandler;
import app.config.xml.ConfigLoader;
import app.config.xml.PrefsStore;
import app.config.xml.PrefsUtils;
import app.config.xml.PurchaseChecker;
import app.gallery.TaskThread;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ApplicationImpl extends CrashHandlerApplication {

	/**
	 * Assigned early in onCreate; StartupTask reads it from a background thread, so it must be set
	 * before that thread starts.
	 */
	public static ApplicationImpl instance;
	
	/**
	 * Starts as BASIC and only moves to PLUS or PREMIUM in onCreate and onRegisterFinished;
	 * neither path resets it back to BASIC.
	 */
	public static Account accountType = Account.BASIC;
	
	public static boolean hasCamera;

    /**
     * Set true in onCreate when the storage check passes. Otherwise it stays false, and the
     * setting flags below are never loaded, keeping their default false.
     */
    public static boolean storagePermitted = false;

    public static boolean lockHomeButtonEnabled;

    public static boolean hideLockHomeButtonDialog;

    public static boolean blockUnapprovedApps;

    public static boolean restCountdownStopped;

    public static boolean defaultVolumeLimit = false;

    /** When set, the kid screens show no showcase (first-use tutorial). */
    public static boolean hideShowcase;

	/**
	 * Finds this pid in the running-process list and returns true only if that entry's name equals
	 * the package name, ignoring case. A null list or no match gives false, so processes named
	 * with a suffix after the package name get false.
	 */
	public final boolean isMainProcess() {
		//如果是排除后台运行的服务返回true
		int myPid = Process.myPid();
		System.out.println("myPid:" +myPid);
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
		if (runningAppProcessInfoList == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
			if (processInfo.pid == myPid) {
				System.out.println("processInfo.processName:" +processInfo.processName);
				if (processInfo.processName.equalsIgnoreCase(getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * PLUS and PREMIUM count as paid; BASIC does not.
	 */
	public static boolean isPaidAccount() {
		return accountType == Account.PLUS || accountType == Account.PREMIUM;
	}

	@Override
	public final void attachBaseContext(Context base) {
		System.currentTimeMillis();
		super.attachBaseContext(base);
		// MultiDex needs the attached base context, so it is installed right after
		// super.attachBaseContext and before the reflection below loads any classes.
		MultiDex.install(this);

		// The hook runs in the main process only; any reflection failure is logged as a warning
		// and startup carries on unhooked.
		if (isMainProcess()) {
			try {
				// On Android 9 only, replace the IActivityManager singleton instance with a proxy
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
					Field singleton = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
					singleton.setAccessible(true);
					Object singletonObj = singleton.get(null);
					if (singletonObj != null) {
						// getDeclaredField does not search inherited fields, so mInstance is
						// looked up on the superclass of the singleton's runtime class.
						Class singletonClass = singletonObj.getClass().getSuperclass();
						if (singletonClass != null) {
							Field mInstance = singletonClass.getDeclaredField("mInstance");
							mInstance.setAccessible(true);
							Object mInstanceValue = mInstance.get(singletonObj);
							Class iclazz = Class.forName("android.app.IActivityManager");
							// The proxy implements IActivityManager and gives the original
							// instance to ActivityManagerHookHandler; storing it in mInstance
							// routes later calls through the singleton to that handler.
							Object proxy = Proxy.newProxyInstance(iclazz.getClassLoader(), new Class[]{iclazz}, new ActivityManagerHookHandler(mInstanceValue));
							if (proxy != null) {
								mInstance.set(singletonObj, proxy);
								Log.i("HookActivityManager", "hook success!");
							}
						}
					}
				} else {
					Log.i("HookActivityManager", "hook return, not match version");
				}
			}catch (Exception e){
				Log.w("HookActivityManager", "" + e);
			}
		}
	}

	@Override
	public final Class<?> getHomeActivityClass() {
		return HomePageActivity.class;
	}

	@Override
	public final void onRegisterFinished(List<String> iaps) {
		super.onRegisterFinished(iaps);
		
		// A non-empty list marks the device as offline-registered and stores each purchase id; a
		// null or empty list leaves stored state unchanged.
		if (iaps != null && iaps.size() > 0) {
			PrefsUtils.putBoolean(this, "pref_offline_registered", true);
			for (String iap : iaps) {
				PurchaseChecker.savePref(this, iap);
			}
		}
		
		// Premium takes priority over the offline-registered PLUS tier; if neither holds,
		// accountType keeps its previous value.
		if (PurchaseChecker.hasPremium(this)) {
			accountType = Account.PREMIUM;
		} else if (PrefsUtils.getBoolean2(this, "pref_offline_registered")) {
			accountType = Account.PLUS;
		}
	}

	@Override
	public final void onCreate() {

		super.onCreate();

		String packageName = null;
		try {
			// Asks ActivityThread for the current process name by reflection. On any failure
			// packageName stays null, so the Sensors check below fails and that analytics is not
			// started.
			Method currentProcessName = Class.forName("android.app.ActivityThread", false, ApplicationImpl.class.getClassLoader()).getDeclaredMethod("currentProcessName", (Class<?>[]) new Class[0]);
			currentProcessName.setAccessible(true);
			Object invoke = currentProcessName.invoke(null, new Object[0]);
			if (invoke instanceof String) {
				packageName = (String) invoke;
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		System.out.println("ApplicationImpl----onCreate:" );
		
		instance = this;		
		// Only filled when nothing set it earlier, so an existing context is kept.
		if (AppContextHolder.context == null) {
			AppContextHolder.context = getApplicationContext();
		}

		// Same tier rule as onRegisterFinished, applied at launch to the stored purchase state.
		if (PurchaseChecker.hasPremium(this)) {
			accountType = Account.PREMIUM;
		} else if (PrefsUtils.getBoolean2(this, "pref_offline_registered")) {
			accountType = Account.PLUS;
		}

		// Sensors analytics starts only in the main process or the ":zalvoVexInstantGame" process.
		if (this.getPackageName().equals(packageName)||(this.getPackageName()+":zalvoVexInstantGame").equals(packageName)) {
			SAConfigOptions saConfigOptions = new SAConfigOptions("https://analytics.example/zalvovex/jtrack?token=YOUR_TRACKING_TOKEN&project=iwawahome");

			// 配置需要自动收集哪些事件
			saConfigOptions.setAutoTrackEventType(3).enableSubProcessFlushData()
					.enableLog(true);
			SensorsDataAPI.startWithConfigOptions(this, saConfigOptions);
			try {
				JSONObject properties = new JSONObject();
				Locale locale = Locale.getDefault();
				String country = locale.getCountry();
				String language = locale.getLanguage();
				// Joins language and country with a dash only when both exist: en and US give
				// en-US, en with no country gives en, and no language with US gives US.
				properties.put("$os_locale", language + (TextUtils.isEmpty(country) ? "" : (TextUtils.isEmpty(language) ? "" : "-") + country));
				PackageManager packageManager = this.getPackageManager();
				// If the Play services package is not installed this throws, the catch skips
				// registration, and none of these properties are registered, the locale included.
				PackageInfo gmsPackageInfo = packageManager.getPackageInfo("com.google.android.gms", 0);
				properties.put("gms_versionname", gmsPackageInfo.versionName);
				properties.put("gms_versioncode", PackageInfoCompat.getLongVersionCode(gmsPackageInfo));
				System.out.println("properties:------------:" + properties.toString());
				SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			try {
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				String name = getString(R.string.notification_channel_default);
				// Creates channel id default on Android 8.0 and later, where notifications must
				// name a channel; any failure is only printed.
				NotificationChannel notificationChannel = new NotificationChannel("default", name, NotificationManager.IMPORTANCE_DEFAULT);
				manager.createNotificationChannel(notificationChannel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

    	if (isMainProcess()) {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			// Collection follows the stored setting and defaults to enabled when the setting is
			// missing.
			mFirebaseAnalytics.setAnalyticsCollectionEnabled(getDataManager().getBooleanSettingOrDefault("key_collect_analytics_enabled", true));

			PrefsUtils.setHomeArea(instance, HomeArea.LOGINHOME.toString());

			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			packageFilter.addDataScheme("package");
			packageFilter.setPriority(999);
			// From Android 14 the overload with an export flag is used; older versions use the
			// two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				registerReceiver(new PackageChangeReceiver(), packageFilter, Context.RECEIVER_EXPORTED);
			} else {
				this.registerReceiver(new PackageChangeReceiver(), packageFilter);
			}
			// StartupTask runs off the main thread and relies on instance, which is already
			// assigned above.
			new Thread(new StartupTask()).start();

			PackageManager pkgMgr = getPackageManager();
			hasCamera = pkgMgr.hasSystemFeature(PackageManager.FEATURE_CAMERA)
					|| pkgMgr.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

			int permissionCheck = PackageManager.PERMISSION_GRANTED;
			// Above Android 9 storage is treated as granted without a check; at Android 9 and
			// below WRITE_EXTERNAL_STORAGE is checked. Everything in the block below depends on
			// this result.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
				permissionCheck = PackageManager.PERMISSION_GRANTED;
			} else {
				permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
				storagePermitted = true;
				TaskThread task = new TaskThread(this, 1);
				task.start();

				boolean isCreated = false;
				try {
					// A missing pref gives Boolean.valueOf(null), which is false; the stored TRUE
					// parses as true regardless of case.
					isCreated = Boolean.valueOf(PrefsUtils.getString2(this,
							"pref_created_default_data"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!isCreated) {
					boolean success = ConfigLoader.importKidProfile(this,
							getDataManager(), R.xml.configuration);
					// The flag is written only after a successful import, so a failed import is
					// retried on the next launch, and the shortcut request is sent again.
					if (success) {
							PrefsUtils.putString3(this,
									"pref_created_default_data", "TRUE");
					}

					// A shortcut request is sent unless the setting is exactly FALSE, so a missing
					// setting also sends it; the duplicate extra is false so the launcher does not
					// add a second copy.
					if (!"FALSE".equals(getDataManager().getSetting(
							"key_install_shortcut"))) {
						Intent shortcutIntent = getPackageManager()
								.getLaunchIntentForPackage(getPackageName());
						Intent addShortcutIntent = new Intent();
						addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
						addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
						addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
								Intent.ShortcutIconResource.fromContext(this,R.mipmap.ic_launcher));
						addShortcutIntent.putExtra("duplicate", false);
						addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
						this.sendBroadcast(addShortcutIntent);
					}
				}
				new Thread(new DelayedStartTask(this,5)).start();
				Gson gson = new Gson();
				String jsonString = PrefsStore.getString(this, "counstom_json");
				if (jsonString != null) {
					// The two sentinel values mean there is no custom data; any other string is
					// parsed as a CustomBean and handed to CustomUtils.
					if (!"no_custom".equals(jsonString) && !"new_version_10".equals(jsonString)) {
						CustomBean customBean = gson.fromJson(jsonString, CustomBean.class);
						CustomUtils.getInstance().setCustom(customBean);
					}
				}
				try {
					String volumeMinSetting = getDataManager().getSetting("key_lock_volume_min");
					String volumeMaxSetting = getDataManager().getSetting("key_lock_volume_max");
					// The limits are percentages of the music stream's maximum, defaulting to 0
					// and 100. A non-numeric setting throws, and the empty catch leaves the volume
					// untouched.
					int min = 0;
					if (volumeMinSetting != null){
						min = Integer.parseInt(volumeMinSetting);
					}
					int max = 100;
					if (volumeMaxSetting != null){
						max = Integer.parseInt(volumeMaxSetting);
					}
					AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
					int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int currentVol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Integer division truncates. With a stream maximum of 15, max 80 and min 20
					// give volMax 12 and volMin 3, so a current 14 is lowered to 12 and a current
					// 2 is raised to 3.
					int volMax = (maxVol * max) / 100;
					int volMin = (maxVol * min) / 100;
					// 音量不一致时才刷新
					if (volMax != currentVol && volMin != currentVol){
						if (currentVol >  volMax){
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, volMax, AudioManager.FLAG_SHOW_UI);
						}else if (currentVol < volMin){
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, volMin, AudioManager.FLAG_SHOW_UI);
						}
					}
				}catch (Exception e){
				}
				lockHomeButtonEnabled = getDataManager().getBooleanSetting("key_lock_home_button");
				hideLockHomeButtonDialog = getDataManager().getBooleanSetting("key_hide_lock_home_button_dialog");
				blockUnapprovedApps = getDataManager().getBooleanSetting("key_block_unapproved_app_enabled");
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
				mFirebaseAnalytics.setUserProperty("account_type",accountType.name().toLowerCase(Locale.ENGLISH));
				if (RegisterConfig2.isKidsHomeInstalled(this)) {
					mFirebaseAnalytics.setUserProperty("account_channel", "offline-vendor");
				} else {
					mFirebaseAnalytics.setUserProperty("account_channel", "online-google-play");
				}
				// Only the first matching verified purchase, checked in this order, is reported;
				// when none matches the value is none.
				if (PurchaseChecker.hasVerifiedPref(this, "enterprise.premium.lifetime")) {
					mFirebaseAnalytics.setUserProperty("account_premium", "ent.premium.lifetime");
				} else if (PurchaseChecker.hasVerifiedPref(this, "SUBS_PREMIUM_MONTHLY")) {
					mFirebaseAnalytics.setUserProperty("account_premium", "subs.premium.monthly");
				} else if (PurchaseChecker.hasVerifiedPref(this, "SUBS_PREMIUM_YEARLY")) {
					mFirebaseAnalytics.setUserProperty("account_premium", "subs.premium.yearly");
				} else if (PurchaseChecker.hasVerifiedPref(this, "INAPPS_PREMIUM_LIFETIME")) {
					mFirebaseAnalytics.setUserProperty("account_premium", "inapp.premium.lifetime");
				} else if (PurchaseChecker.hasVerifiedPref(this, "TWOBABY_NO_MORE_ADS")) {
					mFirebaseAnalytics.setUserProperty("account_premium", "inapp.games.noads");
				} else if (PurchaseChecker.hasVerifiedPref(this, "GAMEPACK_MINIGAME1")) {
					mFirebaseAnalytics.setUserProperty("account_premium", "inapp.games.unlock");
				} else {
					mFirebaseAnalytics.setUserProperty("account_premium", "none");
				}
				System.out.println("application--mKeyLockHomeButton:" + lockHomeButtonEnabled);

			}
		}
	}



}
