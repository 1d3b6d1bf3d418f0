/*
 * Runs the shared logic of the kid-facing home screens. It keeps a status bar of clock, date,
 * battery and Wi‑Fi current, puts parent-only actions behind a number login panel, and takes the
 * device through the default-launcher, overlay and usage-access permissions. onCreate reads the
 * settings and registers the refresh receiver. bindViews needs the layout already set, because it
 * looks up views by id and then calls initLayouts, which builds the status filter that onResume
 * registers and onPause removes. A click stores a pendingAction string before the parent login is
 * shown, and the verified-password callback acts on that string. Permission polling runs through a
 * Timer whose task posts message codes to actionHandler, which also handles delayed launcher
 * rechecks, refreshes and the showcase retry.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.enums.JumpParentspage;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.realtime.models.KidTimeLock;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.iwawahome2.ui.widget.AppFolderLayout;

import app.sync.AuthManager;
import common.AppContextHolder;
import dialogs.BaseDialogFragment;
import app.adapter.FolderActionListener;
import app.util2.AppUtils;
import app.config.xml.InstanceHolder;
import app.config.xml.BackgroundAppKiller;
import app.config.xml.ZalvovexHomeApplication;
import app.config.xml.PrefsStore;
import app.config.xml.PrefsUtils;
import app.config.xml.SoundEffectPlayer;
import app.config.xml.TimeLimitUtils;
import app.config.xml.WifiSignal;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseTooltip;

/**
 * Acts as its own click listener, so onClick dispatches on the view id for the exit, parent, Wi‑Fi
 * and assistant buttons.
 */
public class HomeBaseActivity3 extends HomeBaseActivity2 implements View.OnClickListener {

    /**
     * PrefsStore key under which kindleDevice is kept: it is read in onCreate and written with
     * true when opening the usage-access settings throws in checkLauncherDefault.
     */
    public final String settingKey = "Setting";
    public ImageView wifiIcon;
    public TextView timeText;
    public TextView dateText;
    public ImageView parentButton;
    public ImageView exitButton;
    public ImageView logoutIcon;
    public Kid kid;
    public List<String> avatarImages;
    public IntentFilter statusFilter;
    public AppFolderLayout appFolderLayout;
    public RelativeLayout refreshLayout;
    public FolderActionListener folderData;
    public ConfirmDialog confirmDialog;
    /**
     * Raw value of the "key_hide_eixt" setting. Only the exact string "TRUE" hides the exit
     * button; null or any other value keeps it.
     */
    public String hideExitValue;
    public ManagementLayout managementLayout;
    public NumberLoginLayout numberLoginLayout;
    /**
     * When true, checkLauncherDefault no longer asks for usage access; only a missing overlay
     * permission can still send the user to settings.
     */
    public boolean kindleDevice;
    /**
     * Names the action to run once the parent password is verified; the empty default matches no
     * branch in onPasswordVerified, so a verification with nothing pending does nothing.
     */
    public String pendingAction = "";
    public SoundEffectPlayer soundPlayer;
    /**
     * Passed as the second argument of managementLayout.showMode in modes 1 and 3, the home-button
     * prompts.
     */
    public boolean hideHomeButtonCancel;
    public LinearLayout llChildLockPrompt;
    public RelativeLayout rlSwitchChildLayout;
    /**
     * When false, the usage-access poll counts access as already settled and moves straight on to
     * the kid login page.
     */
    public boolean usageAccessSupported = false;
    /**
     * Read from "key_hide_block_unapproved_app_dialog": when true, checkLauncherDefault opens the
     * settings itself instead of showing prompt mode 2.
     */
    public boolean blockUnapprovedApp = false;
    public boolean blockUnapprovedAppCancel = false;
    public boolean hideWifi = false;
    /**
     * Refreshed in onResume and by message 2193; checkLauncherDefault reads it to decide whether
     * the home-button prompt is still needed.
     */
    public boolean isLauncherDefault = false;
    /**
     * Refreshed only in onResume, so after the user grants access in settings the value changes
     * when this activity comes back to the front.
     */
    public boolean usageAccessGranted = false;
    /**
     * At most one polling timer exists: startTimer returns early while this is non-null, and
     * cancelTimer clears it so a new one can start.
     */
    public Timer timer;

    /**
     * Serves two roles: on the rest page it only re-evaluates the lock on clock events, and on
     * every other page it updates the clock, battery and Wi‑Fi views.
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The rest page reacts only to time ticks and date changes; battery and Wi‑Fi events
            // are ignored there, since the status views are not used.
            if (HomeBaseActivity3.this instanceof KidRestPageActivity) {
                if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_DATE_CHANGED)) {
                    if (action.equals(Intent.ACTION_DATE_CHANGED)) {
                    }
                    KidRestPageActivity kidRestPageActivity = (KidRestPageActivity) HomeBaseActivity3.this;
                    // checkTimeLimit returns an integer status for the active rest kid; only a 0
                    // result goes on to the dynamic time-lock check below.
                    int lockStatus = TimeLimitUtils.checkTimeLimit(kidRestPageActivity.getDataManager(), kidRestPageActivity.restKid.getId());

                    // 没有时间限制时再检查动态时间锁
                    if (lockStatus == 0) {
                        // timeLocks is keyed by kid id, so a kid without an entry passes null to
                        // isLocked.
                        KidTimeLock timeLockSettings = AuthManager.getInstance(getApplicationContext()).timeLocks.get(kidRestPageActivity.restKid.getId());
                        // A locked dynamic time lock is stored as -100, a value apart from the 0
                        // case, so it can differ from the page's status. Example: checkTimeLimit
                        // gives 0 and the lock is active, so lockStatus becomes -100; if status
                        // was 0, updateRestState runs.
                        if (AppContextHolder.isLocked(timeLockSettings))
                            lockStatus = -100;
                    }
                    // The page is refreshed only when the computed status differs from the stored
                    // one, so the once-a-minute ticks cost nothing while the state holds.
                    if (lockStatus != ((KidRestPageActivity) HomeBaseActivity3.this).status) {
                        ((KidRestPageActivity) HomeBaseActivity3.this).updateRestState();
                    }
                }
            } else {
                if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_DATE_CHANGED)) {
                    // Time ticks arrive once a minute, so the clock text is rewritten at most that
                    // often between the immediate updates made in onResume.
                    updateTimeDisplay();
                } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    // The power icon is looked up on every battery event and driven by its image
                    // level.
                    ImageView ivPower = findViewById(R.id.iv_power);
                    // "status" and "level" are the string values of BatteryManager.EXTRA_STATUS
                    // and EXTRA_LEVEL; a missing extra reads as 0.
                    int status = intent.getIntExtra("status", 0);

                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        // While charging, a fixed level replaces the charge level, so the icon
                        // does not follow the percentage until charging stops.
                        ivPower.setImageLevel(108);
                    } else {
                        int level = intent.getIntExtra("level", 0);
                        // The raw charge level becomes the image level, so a level of 57 selects
                        // level 57 of the drawable.
                        ivPower.setImageLevel(level);
                    }
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    // A missing extra defaults to 0, which is WIFI_STATE_DISABLING, so it falls
                    // into the default branch and leaves the icon as it is.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            wifiIcon.setVisibility(View.VISIBLE);
                            // The signal strength from WifiSignal is used directly as the drawable
                            // level.
                            int res = WifiSignal.getSignalStrength(HomeBaseActivity3.this);
                            wifiIcon.setImageLevel(res);
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            // Without Wi‑Fi hardware bindViews hides the icon as GONE, and this
                            // check keeps it hidden when Wi‑Fi turns off.
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
                                wifiIcon.setVisibility(View.VISIBLE);
                                // The same fixed level that bindViews sets when Wi‑Fi is not
                                // enabled, so both paths show the same off image.
                                wifiIcon.setImageLevel(1000000);
                            }
                            break;
                        default:
                            break;
                    }
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    // Any network state change shows the icon and re-reads the strength, whether
                    // or not a connection exists.
                    wifiIcon.setVisibility(View.VISIBLE);
                    int res = WifiSignal.getSignalStrength(HomeBaseActivity3.this);
                    wifiIcon.setImageLevel(res);
                } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                    // Signal changes update the icon only while the Wi‑Fi network is connected, so
                    // a stale off image is not replaced while disconnected.
                    ConnectivityManager manager = (ConnectivityManager) HomeBaseActivity3.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (wifi.isConnected()) {
                        wifiIcon.setVisibility(View.VISIBLE);
                        int res = WifiSignal.getSignalStrength(HomeBaseActivity3.this);

                        wifiIcon.setImageLevel(res);
                    }
                }
            }
        }
    };

    // 等待计时服务启动后进入儿童主页
    public final Handler kidHomeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 polls every 300 ms: while no TimeLimitService instance exists and the
            // limit check returns 0, it starts the service when app blocking or home-button
            // locking is on and asks again; a nonzero check or a live instance opens the kid home
            // page. Message 1 only waits for the instance.
            if (msg.what == 0) {
                if (TimeLimitService.instance == null) {
                    if (TimeLimitUtils.checkTimeLimit(getDataManager(), getDataManager().getActiveKidId()) == 0) {
                        Log.d("HomeBaseActivity", "5startService--false");
                        if (ApplicationImpl.blockUnapprovedApps || ApplicationImpl.lockHomeButtonEnabled) {
                            // If neither flag is set, the service is not started here, so message
                            // 0 keeps re-posting every 300 ms until an instance appears or the
                            // limit check turns nonzero.
                            TimeLimitService.start(getApplicationContext(), false);
                        }
                        sendEmptyMessageDelayed(0, 300);
                    } else {
                        openPageInNewTask("kid_home_page");
                    }
                } else {
                    openPageInNewTask("kid_home_page");
                }
            } else if (msg.what == 1) {
                if (TimeLimitService.instance == null) {
                    sendEmptyMessageDelayed(1, 300);
                } else {
                    openPageInNewTask("kid_home_page");
                }
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy, so unlike statusReceiver it keeps listening
     * while the activity is paused.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A refresh request shows the overlay when this page has one, then 100 ms later
            // message 1383 runs the refresh hook and sends REFRESHT2.
            if (intent.getAction().equals("android.intent.action.REFRESHT")) {
                // refreshLayout is only found on pages other than the login page, so it is null
                // there.
                if (refreshLayout != null) {
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                actionHandler.sendEmptyMessageDelayed(1383, 100);
            } else if (intent.getAction().equals("android.intent.action.PASSWORD")) {
                // the parent's own password, set and confirmed on the password panel
                getDataManager().setParentPassword(intent.getStringExtra("password"));
            }
        }
    };

    /**
     * Handles the message codes posted by the refresh receiver, the timer task, launcher rechecks,
     * the showcase retry and the Wi‑Fi action after login; every code not listed is ignored.
     */
    public final Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10: {
                    // 家长验证通过后打开WiFi设置
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    // The settings screen is started in its own task, apart from this home task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                }
                case 1110:
                    // showShowcase re-posts this code every 500 ms until the logout icon and the
                    // kid are available.
                    showShowcase();
                    break;
                case 1383:
                    // Marks the session as active before the subclass hook runs, then tells other
                    // listeners through REFRESHT2 that the refresh is done.
                    ZalvovexHomeApplication.sessionActive = true;
                    onRefreshed();
                    sendBroadcast(new Intent("android.intent.action.REFRESHT2"));
                    break;
                case 2193:
                    // Recheck made 300 ms after setHomeLauncher. checkLauncherDefault runs again
                    // only if this app is now the default; otherwise this branch does nothing
                    // more.
                    isLauncherDefault = isMyLauncherDefault();
                    if (isLauncherDefault) {
                        checkLauncherDefault();
                    }
                    break;
                case 22136:
                    // 使用情况访问权限的轮询
                    if (hasUsageAccess() || !usageAccessSupported) {
                        // The timer is cancelled first so that the next one-second tick does not
                        // open the login page a second time.
                        cancelTimer();
                        openKidLoginPage();
                    }
                    break;
                case 26505:
                    // 悬浮窗权限的轮询
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // On Android 10 and later the one-second poll waits for the overlay
                        // permission and opens the kid login page once it is granted.
                        if (Settings.canDrawOverlays(HomeBaseActivity3.this)) {
                            cancelTimer();
                            Intent intent = new Intent();
                            intent.setClass(HomeBaseActivity3.this, KidLoginPageActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // Below Android 10 no overlay grant is awaited, so the poll only stops.
                        cancelTimer();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Calling this with no timer does nothing; clearing the field lets startTimer create a fresh
     * timer later.
     */
    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's own thread and only posts a message, so the permission checks and
     * activity starts happen on the thread whose looper actionHandler is bound to.
     */
    public final class SessionTimerTask extends TimerTask {

        public final int mode;


        public SessionTimerTask(int action) {
            this.mode = action;
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            // Mode 0 posts the usage-access poll 22136; any other mode posts the overlay poll
            // 26505. The callers use 0 and 1.
            if (mode == 0)
                message.what = 22136;
            else
                message.what = 26505;
            actionHandler.sendMessage(message);
        }
    }

    @Override
    public final boolean isIntentResolvable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        return intent.resolveActivityInfo(packageManager, 0) != null;
    }

    @Override
    public final void openUsageAccessSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (isIntentResolvable(intent)) {
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            // The explicit component targets the security page in the stock settings package, so
            // this step resolves only where that activity exists.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$SecuritySettingsActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isIntentResolvable(intent)) {
                startActivity(intent);

                // The fallbacks cannot land on the usage-access list directly, so a toast says
                // where to go.
                Toast.makeText(this, "Navigate to Apps with usage access", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            if (isIntentResolvable(intent)) {
                startActivity(intent);

                Toast.makeText(this, "Navigate to Security > Apps with usage access", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 10 and later, when this app is not the default launcher and cannot draw overlays,
     * it starts the overlay poll and opens the overlay settings. The 1070 result is not handled in
     * onActivityResult: the 26505 poll opens the login page once the permission appears.
     */
    public final void openKidLoginPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!isMyLauncherDefault() && !Settings.canDrawOverlays(this)) {

                startTimer(1);
                String packageName = getPackageName();
                // The "package:" URI scopes the overlay settings screen to this app.
                Uri uri = Uri.parse("package:" + packageName);
                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                startActivityForResult(i, 1070);
                return;
            } else {
                // No permission is missing, so any running poll is stopped before the login page
                // is opened directly.
                cancelTimer();
            }
        } else {
            cancelTimer();
        }

        Intent i = new Intent();
        i.setClass(HomeBaseActivity3.this, KidLoginPageActivity.class);
        startActivity(i);
    }

    /**
     * Ignores a second press within 500 ms, using timing state kept in AppContextHolder across
     * activities. Example: last press at 1000, clickState 1, now 1300, so 300 < 500 and the press
     * is ignored without updating lastClickTime; a press at 1600 is 600 after 1000 and goes
     * through.
     */
    public final void showConfirmDialog() {
        try {
            long curClickTime = System.currentTimeMillis();
            long lastClickTime = AppContextHolder.lastClickTime;
            int isDoubleClick = AppContextHolder.clickState;
            // 500毫秒内再次触发视为连续点击
            boolean isFastDoubleClick = (isDoubleClick == 1 && lastClickTime > 0 && (curClickTime - lastClickTime < 500));
            if (isFastDoubleClick) {
                System.out.println("isFastDoubleClick--短时间内按钮多次触发");
            } else {
                AppContextHolder.lastClickTime = curClickTime;
                AppContextHolder.clickState = 1;
            }

            if (!isFastDoubleClick) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("confirm-dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);


                // The dialog is created once and reused on later presses.
                if (confirmDialog == null)
                    confirmDialog = new ConfirmDialog(0);
                confirmDialog.show(getFragmentManager(), " confirm-dialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, with a no-argument constructor, so the framework can recreate the fragment without
     * an enclosing activity instance; both constructors pass 0 to the base class.
     */
    public static final class ConfirmDialog extends BaseDialogFragment {
        public ConfirmDialog() {
            super(0);
        }

        public ConfirmDialog(int mode) {
            super(0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = super.onCreateDialog(savedInstanceState);
            // A window feature has to be requested before content is set, and the dialog's view is
            // added only after this method returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A tap outside dismisses the exit confirmation, unlike TimeLimitDialog, which
            // requires a button.
            dialog.setCanceledOnTouchOutside(true);
            // A retained fragment instance survives configuration changes, so the dialog object is
            // kept across rotation.
            setRetainInstance(true);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // Inflated without a parent, so the root's layout parameters from the XML are not
            // applied.
            View view = getActivity().getLayoutInflater().inflate(R.layout.confirm_layout, null);
            View ok = view.findViewById(R.id.btn_ok);
            ok.setOnClickListener(new ButtonClickHandler(ConfirmDialog.this, 0));
            View cancel = view.findViewById(R.id.btn_cancel);
            cancel.setOnClickListener(new BackClickHandler(ConfirmDialog.this, 0));
            return view;
        }
    }

    /**
     * Does nothing if any timer is already running, whatever its mode. Example: while usage-access
     * polling (mode 0) runs, startTimer(1) from openKidLoginPage leaves the 22136 ticks in place.
     */
    public final void startTimer(int action) {
        if (timer != null) {
            return;
        }
        Timer newTimer = new Timer();
        TimerTask task = new SessionTimerTask(action);
        // The first tick comes after one second and then one per second; fixed-rate scheduling
        // fires late ticks in a burst to catch up.
        newTimer.scheduleAtFixedRate(task, 1000, 1000);
        timer = newTimer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked once per creation and reused by the usage-access poll and checkLauncherDefault.
        usageAccessSupported = AppUtils.isUsageAccessSupported(getApplicationContext());

        this.hideHomeButtonCancel = getDataManager().getBooleanSetting("key_hide_lock_home_button_cancel");
        this.blockUnapprovedApp = getDataManager().getBooleanSetting("key_hide_block_unapproved_app_dialog");
        this.blockUnapprovedAppCancel = getDataManager().getBooleanSetting("key_hide_block_unapproved_app_dialog_cancel");
        this.hideWifi = getDataManager().getBooleanSetting("key_hide_wifi");
        getDataManager().getActiveKid();
        // Custom avatars are kept only if the first entry exists as a file or asset; otherwise the
        // whole list is dropped. An empty list is kept as it is.
        CustomBean bean = CustomUtils.getInstance().getCustom();
        if (bean != null) {
            if (bean.getAvatars() != null) {
                avatarImages = bean.getAvatars().getImage();
                if (avatarImages != null && avatarImages.size() > 0) {
                    if (!AppUtils.fileOrAssetExists(avatarImages.get(0))) {
                        avatarImages = null;
                    }
                }
            }
        }

        // The device flag persists across launches, so a failure recorded earlier skips the
        // usage-access request from the start.
        kindleDevice = PrefsStore.getBoolean(getApplicationContext(), settingKey);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.REFRESHT");
        filter.addAction("android.intent.action.PASSWORD");
        // From Android 14, a receiver registered at runtime must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(this.refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.refreshReceiver, filter);
        }

    }

    /**
     * Uses 12-hour time unless the system setting is exactly "24"; null counts as 12-hour. Example
     * at 14:05: with no setting the text is "2 : 05" plus the pm string, Arabic or Persian gives
     * "05 : 2" plus pm, and "24" gives "14 : 05".
     */
    public final void updateTimeDisplay() {
        Date now = new Date();
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        String language = Locale.getDefault().getLanguage();
        String time24h = Settings.System.getString(getContentResolver(), Settings.System.TIME_12_24);
        String ampm = "";


        if (time24h == null || !time24h.equals("24")) {
            int m = Calendar.getInstance().get(Calendar.AM_PM);
            if (m == Calendar.AM)
                ampm = getResources().getString(R.string.am);
            else
                ampm = getResources().getString(R.string.pm);
        }
        if (time24h == null || !time24h.equals("24")) {
            // The 12-hour format for Arabic and Persian swaps minutes and hour in the pattern. The
            // choice uses the default locale's language, while the formatting uses the
            // configuration locale.
            if ("ar".equals(language) || "fa".equals(language))
                timeText.setText(new SimpleDateFormat("mm : h", locale).format(now) + " " + ampm);
            else
                timeText.setText(new SimpleDateFormat("h : mm", locale).format(now) + " " + ampm);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("HH : mm", locale);
            timeText.setText(format.format(now));
        }

        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        try {
            // The date pattern comes from a string resource, so each translation sets its own
            // field order; an invalid pattern throws, the error is swallowed, and dateText keeps
            // its old text.
            String pattern = getString(R.string.date_m_d_e_format);
            SimpleDateFormat df = new SimpleDateFormat(pattern);
            dateText.setText(df.format(now));
        } catch (Exception e) {
        }
    }

    /**
     * Must run after the content view is set, since every view here comes from findViewById, and
     * it ends by calling initLayouts.
     */
    public void bindViews() {

        hideExitValue = getDataManager().getSetting("key_hide_eixt");
        timeText = findViewById(R.id.tv_kid_time);
        dateText = findViewById(R.id.tv_kid_date);

        wifiIcon = findViewById(R.id.iv_wifi);

        wifiIcon.setOnClickListener(this);
        // hideWifi hides the icon but keeps its space; the hardware check below may make it GONE.
        wifiIcon.setVisibility(this.hideWifi ? View.INVISIBLE : View.VISIBLE);

        parentButton = findViewById(R.id.ibtn_kid_parent);

        // Not every layout has a parent button, hence the null checks; the exit button and folder
        // layout are used without checks in their branches.
        if (parentButton != null) {
            parentButton.setSoundEffectsEnabled(false);
            parentButton.setOnClickListener(this);
        }
        // The login page gets the exit button unless exit is hidden; other pages get the folder
        // layout and refresh overlay, and pages other than the rest page may get the assistant
        // button.
        if (HomeBaseActivity3.this instanceof KidLoginPageActivity) {
            if (!"TRUE".equals(hideExitValue)) {
                this.exitButton = findViewById(R.id.ibtn_exit_app);
                exitButton.setSoundEffectsEnabled(false);
                exitButton.setOnClickListener(this);
            }
        } else {
            if (!(HomeBaseActivity3.this instanceof KidRestPageActivity)) {
                // Only the exact value "TRUE" shows the button; its click launches the component
                // stored under "key_app_assitant".
                String hideKeyboard = getDataManager().getSetting("key_display_assitant");
                if ("TRUE".equals(hideKeyboard)) {
                    ImageButton kb = findViewById(R.id.ibtn_voice_search);
                    kb.setOnClickListener(this);
                    kb.setVisibility(View.VISIBLE);
                }
            }
            // Set only on pages other than the login page, so appFolderLayout stays null there;
            // onKeyDown checks for that.
            this.appFolderLayout = findViewById(R.id.appfoldername_layout);
            appFolderLayout.setOnClickListener(this);
            refreshLayout = findViewById(R.id.rl_refresht);

        }

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI)) {
            wifiIcon.setVisibility(View.GONE);
        }

        // Any state other than enabled, including enabling, starts with the off image; when
        // enabled, the level is left for the receiver to set.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        int wifi_state = wifiManager.getWifiState();
        switch (wifi_state) {
            case WifiManager.WIFI_STATE_ENABLED:
                break;
            default:
                wifiIcon.setImageLevel(1000000);
                break;
        }

        // The parent button is shown only on the login page; elsewhere it is INVISIBLE and keeps
        // its layout space.
        if (HomeBaseActivity3.this instanceof KidLoginPageActivity) {
            if (parentButton != null) {
                parentButton.setVisibility(View.VISIBLE);
                if (!"TRUE".equals(hideExitValue)) {
                    if (exitButton != null)
                        exitButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (parentButton != null)
                parentButton.setVisibility(View.INVISIBLE);
        }
        initLayouts();
    }


    /**
     * These four views are used without null checks, so every layout that reaches here must
     * contain them.
     */
    public final void initLayouts() {
        this.numberLoginLayout = ((NumberLoginLayout) findViewById(R.id.numberlogin_layout));
        this.managementLayout = ((ManagementLayout) findViewById(R.id.managements_layout));
        this.llChildLockPrompt = ((LinearLayout) findViewById(R.id.ll_child_lock_prompt));
        this.rlSwitchChildLayout = ((RelativeLayout) findViewById(R.id.rl_switch_child_layout));

        this.llChildLockPrompt.setOnClickListener(this);
        this.rlSwitchChildLayout.setOnClickListener(this);

        // onResume registers statusReceiver only when this filter exists, so the receiver is
        // active only once bindViews has run.
        this.statusFilter = new IntentFilter();
        this.statusFilter.addAction(Intent.ACTION_TIME_TICK);
        this.statusFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        this.statusFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.statusFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // With Wi‑Fi hidden the three Wi‑Fi actions are left out, so the receiver never changes
        // the hidden icon.
        if (!this.hideWifi) {
            this.statusFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            this.statusFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            this.statusFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        }

        managementLayout.setOnManagementListener(new ManagementLayout.ManagementListener() {
        });

        this.numberLoginLayout.setNumberLoginListener(new NumberLoginLayout.NumberLoginListener() {
            @Override
            public void onQuickTimeLimit() {
                // Starts the quick time-limit picker at 30 of 60 minutes; the weak reference keeps
                // the retained fragment from holding the activity alive.
                TimeLimitDialog timeLimitDlg = new TimeLimitDialog(0);
                timeLimitDlg.limitMinutes = 30;
                timeLimitDlg.maxMinutes = 60;
                timeLimitDlg.parentRef = new WeakReference<>(HomeBaseActivity3.this);
                timeLimitDlg.show(HomeBaseActivity3.this.getFragmentManager(), "time-limit-dialog");
            }

            @Override
            public void onPasswordVerified() {

                if (HomeBaseActivity3.this.pendingAction.equals("ParentalControl")) {

                    // Usage is saved before the service stops, and any error is ignored so the
                    // stop still happens.
                    try {
                        TimeLimitService service = TimeLimitService.instance;
                        if (service != null) {
                            service.saveUsage();
                        }
                    } catch (Exception e) {
                    }
                    TimeLimitService.stop(getApplicationContext());
                    AppFilterService.stop(getApplicationContext());
                    openPage("parent_homepage");
                    // The "Jump" preference records where the parent page was entered from: the
                    // rest page, the kid home in parent mode, or the plain kid home.
                    if (HomeBaseActivity3.this instanceof KidRestPageActivity)
                        PrefsUtils.putStringNow(getApplicationContext(), "Jump", JumpParentspage.RESTPAGE.toString());
                    else {
                        if (ZalvovexHomeApplication.parentMode)
                            PrefsUtils.putStringNow(getApplicationContext(), "Jump", JumpParentspage.KIDHOME_CHANNEL.toString());
                        else
                            PrefsUtils.putStringNow(getApplicationContext(), "Jump", JumpParentspage.KIDHOME.toString());
                    }
                } else if (pendingAction.equals("ManagementApplication")) {
                    openPage("desktop_manage_menticon");
                } else if (pendingAction.equals("BackToAndroid")) {
                    backToAndroid();
                } else if (HomeBaseActivity3.this.pendingAction.equals("wifi_settings")) {

                    // Tells this app's components that the settings package passed dynamic auth,
                    // with the flag false; message 10 opens the Wi‑Fi settings 200 ms after the
                    // broadcast is sent.
                    Intent intent = new Intent("iwawahome2.intent.action.DYNAMIC_AUTH_SUCCESS");
                    intent.putExtra("iwawahome2.intent.extra.package_name", "com.android.settings");
                    intent.putExtra("iwawahome2.intent.extra.dynamic_auth", false);
                    sendBroadcast(intent);

                    actionHandler.sendEmptyMessageDelayed(10, 200);
                }
            }
        });
    }

    /**
     * Deals with home-button locking first; app blocking is considered only once this app is the
     * default launcher or locking is off. Each branch either opens a settings flow, shows a
     * managementLayout prompt mode, or hides the prompt.
     */
    public final void checkLauncherDefault() {
        System.out.println("launcherDefault---------------");
        int sdk = Build.VERSION.SDK_INT;
        // A matching manufacturer with a listed model name or a model prefix marks the device,
        // which drops the usage-access requirement below.
        if (Build.MANUFACTURER.equals("Amazon")) {
            String model = Build.MODEL;
            if (model.equals("Kindle Fire") || model.startsWith("KF")) {
                kindleDevice = true;
            }
        }
        if (!isLauncherDefault && ApplicationImpl.lockHomeButtonEnabled) {
            // With the dialog hidden, the launcher chooser is opened directly, and 300 ms later
            // message 2193 checks whether the choice took effect.
            if (ApplicationImpl.hideLockHomeButtonDialog) {
                setHomeLauncher();
                actionHandler.sendEmptyMessageDelayed(2193, 300);
            } else {
                String romVersion = AppContextHolder.getRomVersion();
                // Prompt mode 1 is used when the SDK is below 34 and there is no ROM version
                // string; otherwise mode 3. Example: SDK 33 with an empty ROM string gives 1, and
                // SDK 34 gives 3.
                if (sdk < 34 && TextUtils.isEmpty(romVersion)) {
                    managementLayout.showMode(1, hideHomeButtonCancel);
                } else {
                    managementLayout.showMode(3, hideHomeButtonCancel);
                }
            }
        } else {
            // An overlay is needed on Android 10 and later only when the permission is missing and
            // this app is not the default launcher.
            boolean needOverlay = sdk >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(this) && !isLauncherDefault;
            // Enters when blocking is on and either usage access is missing on a supported,
            // unflagged device, or an overlay is needed. Example: blocking on, access granted,
            // Android 10, not default, no overlay gives needOverlay true, so it enters.
            if (ApplicationImpl.blockUnapprovedApps && (!usageAccessGranted && usageAccessSupported && !kindleDevice || needOverlay)) {
                if (blockUnapprovedApp) {
                    if (needOverlay) {
                        openKidLoginPage();
                    } else {
                        try {
                            openUsageAccessSettings();
                            // The mode-0 poll then checks every second for usage access and opens
                            // the login page once it is granted.
                            startTimer(0);
                        } catch (Exception e) {
                            // A throw marks the device and persists the flag, so later runs no
                            // longer ask for usage access.
                            kindleDevice = true;
                            PrefsStore.putBoolean(getApplicationContext(), settingKey, kindleDevice);
                        }
                    }
                } else {
                    managementLayout.showMode(2, blockUnapprovedAppCancel);
                }
            } else if (managementLayout.getVisibility() == View.VISIBLE) {
                managementLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * folderData must be set before this is called, and appFolderLayout is null on the login page.
     */
    public void showFolder(int position) {
        appFolderLayout.setVisibility(View.VISIBLE);
        appFolderLayout.showFolder(folderData, position);
    }

    /**
     * Stops both services and clears the auth state before recording the BACKTOANDROID home area
     * and leaving parent mode, and only then calls exitToHome.
     */
    public final void backToAndroid() {
        TimeLimitService.stop(getApplicationContext());
        AppFilterService.stop(getApplicationContext());
        AuthManager.getInstance(getApplicationContext()).clear();
        PrefsUtils.setHomeArea(HomeBaseActivity3.this, HomeArea.BACKTOANDROID.toString());
        ZalvovexHomeApplication.parentMode = false;
        exitToHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
        cancelTimer();
    }


    /**
     * Hook called from message 1383 after a refresh; it does nothing here, so pages override it to
     * reload their content.
     */
    public void onRefreshed() {

    }

    public final void openEmotionSettings() {
        String software = AppContextHolder.getRomVersion();
        // The two ranges together accept any ROM version string that compares at or above the
        // first bound; an empty string selects the generic path.
        boolean isEmotion = !TextUtils.isEmpty(software) &&
                (AppContextHolder.compareVersion(software, "EmotionUI_3.0") >= 0
                        && AppContextHolder.compareVersion(software, "EmotionUI_3.1") < 0
                        || AppContextHolder.compareVersion(software, "EmotionUI_3.1") >= 0);
        if (isEmotion) {
            try {
                // The home activity component is enabled before the preferred-apps screen opens,
                // so this app can be listed there; other ROMs use setHomeLauncher with a recheck
                // after 300 ms.
                BaseActivity.setHomeActivityEnabled(this, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

                Intent i = new Intent("com.android.settings.PREFERRED_SETTINGS");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setHomeLauncher();
            actionHandler.sendEmptyMessageDelayed(2193, 300);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean managerVisible = managementLayout.getVisibility() == View.VISIBLE;
            // While the prompt panel is visible, Back does not close the management layout and
            // moves on to the next checks.
            if (managerVisible && managementLayout.promptPanel.getVisibility() != View.VISIBLE) {
                managementLayout.setVisibility(View.INVISIBLE);

                return true;
            }
            if (numberLoginLayout.isShowing()) {
                numberLoginLayout.setVisibility(View.INVISIBLE);
                // Leaving the login panel also turns off reset-password mode, so the next opening
                // starts in normal login.
                numberLoginLayout.setIsResetPassword(false);

                return true;
            }
            if (appFolderLayout != null && appFolderLayout.getVisibility() == View.VISIBLE) {
                appFolderLayout.setVisibility(View.INVISIBLE);

                return true;
            }
            boolean isConfirmDialogExist = false;
            if (confirmDialog != null) {
                System.out.println("-----------------；" + confirmDialog.isVisible());
                isConfirmDialogExist = confirmDialog.isVisible();
            }
            if (!isConfirmDialogExist) {
                showConfirmDialog();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            unregisterReceiver(this.statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Launcher and usage-access state are refreshed on every resume because the user may have
        // just changed them in settings.
        isLauncherDefault = isMyLauncherDefault();
        System.out.println("isMyLauncherDefault-----------------------:" + isLauncherDefault);
        usageAccessGranted = hasUsageAccess();

        if (TimeLimitService.running) {

        }

        if (this.statusReceiver != null && this.statusFilter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                registerReceiver(this.statusReceiver, this.statusFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(this.statusReceiver, this.statusFilter);
            }
            if (HomeBaseActivity3.this instanceof KidRestPageActivity) {

            } else {
                // Updates the clock at once instead of waiting up to a minute for the next tick;
                // the rest page skips this, since its receiver branch does not use the text views.
                updateTimeDisplay();
            }
        }
        // The shared InstanceHolder is created on first use; below Android 14, each resume starts
        // BackgroundAppKiller on a new thread with it.
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new InstanceHolder();
        }
        InstanceHolder holder = InstanceHolder.instance;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            new Thread(new BackgroundAppKiller(holder, this)).start();
        }
    }

    /**
     * soundPlayer is not assigned in this class, so it must be set before this method or
     * goKidLogin runs.
     */
    public void playClickSound() {
        this.soundPlayer.playSound(R.raw.click);
    }

    public void goKidLogin() {
        soundPlayer.playSound(R.raw.click);
        PrefsUtils.setHomeArea(this, HomeArea.LOGINHOME.toString());
        // Removing the saved kid id means the login page opens without a preselected kid.
        PrefsUtils.removePref(HomeBaseActivity3.this, "pref_login_kid_id");
        launchPageAndFinish("kid_login_page");
    }

    /**
     * Does nothing when the showcase is turned off; otherwise it retries every 500 ms until
     * logoutIcon and kid are set, then shows one tooltip on the logout icon.
     */
    public void showShowcase() {
        if (ApplicationImpl.hideShowcase)
            return;

        if (logoutIcon == null || kid == null) {
            actionHandler.sendEmptyMessageDelayed(1110, 500);
            return;
        }

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "page_id");

        ShowcaseTooltip tooltip = ShowcaseTooltip.build(this);
        // The same tooltip object under a second name; both refer to the instance given to the
        // builder below.
        ShowcaseTooltip tooltipView = tooltip;
        tooltipView.corner(30);
        tooltipView.textColor(getResources().getColor(R.color.showcaseview_text));
        // The tooltip text is HTML: a bold title, a blank line, then the description with the
        // kid's name filled in.
        tooltipView.text("<b>"
                + getString(R.string.showcaseview_logout_title)
                + "</b><br>" + "<br>" + getString(R.string.showcaseview_logout_desc, kid.getName()));


        MaterialShowcaseView.Builder ms_builder = new MaterialShowcaseView.Builder(this);
        ms_builder.setTarget(logoutIcon);//自定义view 位置
        ms_builder.setToolTip(tooltip);
        ms_builder.setDismissOnTouch(true);
        ms_builder.setMaskColour(getResources().getColor(R.color.tooltip_mask));//背景色

        MaterialShowcaseView item1 = ms_builder.build();
        sequence.addSequenceItem(item1);
        sequence.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001: {

                if (resultCode == Activity.RESULT_OK) { //进入parent页面
                    try {
                        TimeLimitService service = TimeLimitService.instance;
                        if (service != null) {
                            service.saveUsage();
                        }
                    } catch (Exception e) {
                    }

                    TimeLimitService.stop(getApplicationContext());
                    AppFilterService.stop(getApplicationContext());
                    openPage("parent_homepage");
                }

                break;
            }
            case 1004: {
                if (resultCode == Activity.RESULT_OK) {

                    TimeLimitService.stop(getApplicationContext());
                    AppFilterService.stop(getApplicationContext());

                    AuthManager authManager = AuthManager.getInstance(getApplicationContext());
                    authManager.clear();

                    PrefsUtils.setHomeArea(HomeBaseActivity3.this, HomeArea.BACKTOANDROID.toString());
                    openPage("homepage");
                }

                break;
            }
            case 1054: {
                if (resultCode == Activity.RESULT_OK) {
                    // The management layout's host activity is cast back to this class to read the
                    // active kid; 1054 also hides the options panel, while 1052 leaves it as it
                    // is.
                    managementLayout.profile = ((HomeBaseActivity3) managementLayout.hostActivity).getDataManager().getActiveKid();
                    managementLayout.setVisibility(View.VISIBLE);
                    managementLayout.optionsPanel.setVisibility(View.GONE);
                    managementLayout.promptPanel.setVisibility(View.GONE);
                }
                break;
            }
            case 1052: {
                if (resultCode == Activity.RESULT_OK) {
                    managementLayout.profile = ((HomeBaseActivity3) managementLayout.hostActivity).getDataManager().getActiveKid();
                    managementLayout.setVisibility(View.VISIBLE);
                    managementLayout.promptPanel.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ibtn_exit_app) {
            // Exit requires the parent login when a parent account exists or the offline
            // registration flag is set; an error while reading the account counts as no account.
            boolean isParentalControl = false;
            try {
                if (getDataManager().getParentAccount() != null)
                    isParentalControl = true;
            } catch (Exception e) {
            }

            if (!isParentalControl && !PrefsUtils.getBoolean2(this, "pref_offline_registered")) {
                backToAndroid();
            } else {
                pendingAction = "BackToAndroid";
                showParentLogin();
            }
        } else if (id == R.id.ibtn_kid_parent) {
            // The login panel only verifies the password; the stored action tells
            // onPasswordVerified what to do next.
            pendingAction = "ParentalControl";
            showParentLogin();
        } else if (id == R.id.iv_wifi) {
            pendingAction = "wifi_settings";
            showParentLogin();
        } else if (id == R.id.ibtn_voice_search) {
            String componentInfo = getDataManager().getSetting("key_app_assitant");
            if (!TextUtils.isEmpty(componentInfo)) {
                // The setting holds "package/class", and the first two parts after splitting on
                // "/" name the component; a failed launch shows a toast.
                String[] arr = componentInfo.split("/");
                String packageName = arr[0];
                String className = arr[1];
                try {

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(packageName, className));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.the_application_does_not), Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    public final void showParentLogin() {
        String role = Role.PARENT.toString();
        PasswordType.NUMBER.toString();
        // Opens the number panel in parent role with the "session_times" argument; its success
        // callback is the listener set in initLayouts.
        numberLoginLayout.show(role, "session_times", false);
    }

    /**
     * A retained, static fragment whose creator sets the minutes and parentRef before showing it.
     * The no-argument constructor gives the 30 and 60 defaults; the int constructor leaves them to
     * the caller.
     */
    public static final class TimeLimitDialog extends BaseDialogFragment {

        public WeakReference<Context> parentRef;
        public int limitMinutes;
        public int maxMinutes;

        public TimeLimitDialog() {
            super(0);
            limitMinutes = 30;
            maxMinutes = 60;
        }

        public TimeLimitDialog(int mode) {
            super(0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Touches outside do not dismiss the picker, so it closes only through cancel or OK.
            dialog.setCanceledOnTouchOutside(false);
            setRetainInstance(true);
            return dialog;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.time_limit_select_dialog, container, false);

            final RangeSeekBar seekBar = view.findViewById(R.id.seekbar);
            final TextView subtitle = view.findViewById(R.id.timelimit_range_subtitle);

            final View cancel = (TextView) view.findViewById(R.id.timelimit_cancel);
            final View ok = (TextView) view.findViewById(R.id.timelimit_ok);
            final View remove = (ImageView) view.findViewById(R.id.time_limit_remove);
            final View add = (ImageView) view.findViewById(R.id.time_limit_add);


            subtitle.setText(getString(R.string.timer_x_mins, limitMinutes));

            // The bar runs from 10 to maxMinutes, keeping its existing interval, and starts at
            // limitMinutes; for the quick picker that is 30 on a 10 to 60 range.
            seekBar.setRange(10F, maxMinutes, seekBar.getMinInterval());
            seekBar.setProgress(limitMinutes);
            seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
                @Override
                public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                    // The left thumb value is cut to whole minutes, so 34.7 becomes 34.
                    limitMinutes = (int) min;
                    String time = getString(R.string.timer_x_mins, limitMinutes);
                    subtitle.setText(time);
                }

                @Override
                public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
                }

                @Override
                public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeBaseActivity3 parent = (HomeBaseActivity3) parentRef.get();

                    dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeBaseActivity3 parent = (HomeBaseActivity3) parentRef.get();
                    // The chosen minutes are read when OK is pressed, after all seek bar and
                    // button changes.
                    int minutes = limitMinutes;
                    PrefsUtils.setHomeArea(parent, HomeArea.KIDHOME.toString());
                    ZalvovexHomeApplication.parentMode = true;
                    // Stores 0 under "pref_time_limit_session_length", with the arguments in the
                    // order this helper is called with.
                    PrefsUtils.putInt(parent.getApplicationContext(), 0, "pref_time_limit_session_length");
                    // The service is restarted only when blocking or home locking is on; it is
                    // stopped first so the new start carries the fast-channel extras.
                    if (ApplicationImpl.blockUnapprovedApps || ApplicationImpl.lockHomeButtonEnabled) {
                        TimeLimitService.stop(parent.getApplicationContext());
                        Context applicationContext = parent.getApplicationContext();
                        // 以快速通道的时长重新启动计时服务
                        Intent intent = new Intent("iwawahome2.intent.action.TIME_LIMIT_SERVICE");
                        // Setting the package makes the service intent explicit, which Android 5.0
                        // and later require to start a service.
                        intent.setPackage(applicationContext.getPackageName());
                        intent.putExtra("iwawahome2.intent.extra.fast_channel", true);
                        intent.putExtra("iwawahome2.intent.extra.fast_channel_time", minutes);
                        // From Android 8.0 a service started this way must call startForeground
                        // soon after starting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            applicationContext.startForegroundService(intent);
                        } else {
                            applicationContext.startService(intent);
                        }
                    }
                    parent.openPageInNewTask("kid_home_page");
                    dismiss();
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps down by 10 only while above 10. Example: 30 becomes 20, and 10 stays
                    // at 10.
                    if (limitMinutes > 10) {
                        limitMinutes -= 10;
                    }
                    System.out.println("删除数据:" + limitMinutes);
                    seekBar.setProgress(limitMinutes);
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps up by 10 only while below maxMinutes. Example: 50 becomes 60, and 60
                    // stays at 60.
                    if (limitMinutes < maxMinutes) {
                        limitMinutes += 10;
                    }
                    System.out.println("添加数据:" + limitMinutes);
                    seekBar.setProgress(limitMinutes);
                }
            });

            return view;
        }

    }
}
