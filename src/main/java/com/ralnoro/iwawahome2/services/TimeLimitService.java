/*
 * Enforces a daily or weekly screen-time allowance for the active kid profile from a foreground
 * Android service. onStartCommand loads the limit and the seconds already used, then, while the
 * screen is on, schedules a TickTask every 30 seconds on one shared static Timer; each tick runs
 * tick(), which adds 30 seconds, decides whether use is still allowed and posts messages to
 * TimeUpHandler for countdown toasts or time-up. ScreenStateReceiver stops ticking and saves usage
 * when the screen goes off, and restarts ticking when it comes on; EventBus events reload the
 * limit or force a lock. Fast-channel mode replaces the stored rules with a fixed session length
 * kept in preferences. Time-up saves usage, opens the rest page or the home screen and stops the
 * service, and onDestroy then releases the timer and saves any usage not yet saved.
 */
package com.ralnoro.iwawahome2.services;

import app.callbacks.ReceiverRegistrar;
import app.config.xml.ActivityRouter;
import app.config.xml.DatabaseQueries;
import app.config.xml.PrefsUtils;
import app.config.xml.TimeLimitUtils;
import app.config.xml.ToastUtils;
import app.data.HomeDataStore;
import app.data.KidProfileDao;
import app.family.FamilyUtils;
import app.sync.AuthManager;
import common.AppContextHolder;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.google.firebase.firestore.CollectionReference;
import com.ralnoro.iwawahome2.R;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.enums.TimeLimitCtrlMode;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.realtime.events.KidTimeLockSyncedEvent;
import com.ralnoro.iwawahome2.realtime.events.TimeLimitsSyncedEvent;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimeLimitService extends Service {
    private static final String TAG = "TimeLimitService";
    /**
     * Message code for time-up, posted by tick, by the screen receiver on a day change and by the
     * remote-lock event.
     */
    private static final int TIME_UP = 2;
    // seconds counted per tick, also the most added on screen off
    private static final int SCREEN_TIME = 30;
    /**
     * The one Timer shared by every TickTask. getTimer creates it on first use; onDestroy cancels
     * it and sets it to null, so the next getTimer builds a new one, because a cancelled Timer
     * cannot schedule tasks.
     */
    public static Timer timer = null;
    /**
     * When set, time-up opens the rest page through this context; when null, time-up stops the
     * service and shows the home screen instead.
     */
    public static ApplicationImpl timeUpListener;
    public static TimeLimitService instance;
    /**
     * Set true in onStartCommand and false in onDestroy; while false, a tick only cancels its own
     * task.
     */
    public static boolean running = false;
    /**
     * Cleared by each tick and each start and set by saveUsage, so onDestroy saves only when
     * something was counted after the last save.
     */
    public boolean sessionSaved = false;
    public String kidId;
    /**
     * Seconds used in the current session or day, grown in 30-second steps by tick.
     */
    public int timeSpent;
    public boolean fastChannel = false;
    /**
     * Fast-channel allowance in seconds; a value of 65535 minutes is reported as unlimited by
     * computeRemainingMinutes.
     */
    public long fastChannelLength;
    /**
     * Wall-clock time of the last tick or screen-on; saveUsage uses it to credit the part of a
     * tick that had not yet run.
     */
    public long lastActiveMillis = 0L;
    /**
     * Weekday seen at start or at the last rollover; a different current weekday means midnight
     * has passed.
     */
    public int weekDay;
    /**
     * Whole minutes left at the previous tick, so each 1, 2 or 3 minute toast is posted only on
     * the tick where the count first reaches that value.
     */
    public int lastWarningMinutes;
    public TimeLimit timeLimit;
    public HomeDataStore store;
    /**
     * WEEKLY reads the single limit stored under day index 7; DAILY reads the limit for the
     * current weekday, 0 to 6.
     */
    public String timeLimitMode;
    /**
     * Ensures the five-minute notice (message 1) is posted no more than once after each start.
     */
    public boolean fiveMinWarned = false;



    /**
     * Runs on the Timer thread and talks to the UI only through uiHandler messages. In fast
     * channel it compares timeSpent with the fixed length; otherwise it handles the day rollover
     * and then the stored rules. Example: with fastChannelLength 1800 and timeSpent 1620, remain
     * is 180/60 = 3, so message 7, the 3-minute toast, is posted one second later.
     */
    public static void tick(TimeLimitService timeLimitService, int seconds) {
        // Needs both the running flag and a live task; otherwise the else branch cancels the
        // leftover task.
        if (running && timeLimitService.tickTask != null) {
            timeLimitService.sessionSaved = false;
            timeLimitService.timeSpent += seconds;
            Log.d(TAG, "time limit daemon, time spent: " + timeLimitService.timeSpent);
            if (timeLimitService.fastChannel) {
                // Ticking goes on here; each later tick posts time-up again until the handler
                // stops the service.
                if (timeLimitService.timeSpent >= timeLimitService.fastChannelLength)
                    timeLimitService.uiHandler.sendEmptyMessage(TIME_UP);


                if (!timeLimitService.fiveMinWarned) {
                    if ((timeLimitService.fastChannelLength - timeLimitService.timeSpent) <= 300L) {
                        timeLimitService.fiveMinWarned = true;
                        timeLimitService.uiHandler.sendEmptyMessage(1);
                    }

                }
                // Integer division truncates, so 150 seconds left counts as 2 minutes.
                int remain = (int) ((timeLimitService.fastChannelLength - timeLimitService.timeSpent) / 60);
                if (remain == 1 && remain != timeLimitService.lastWarningMinutes) {
                    timeLimitService.uiHandler.sendEmptyMessageDelayed(5, 1000);
                }
                if (remain == 2 && remain != timeLimitService.lastWarningMinutes) {
                    timeLimitService.uiHandler.sendEmptyMessageDelayed(6, 1000);
                }
                if (remain == 3 && remain != timeLimitService.lastWarningMinutes) {
                    timeLimitService.uiHandler.sendEmptyMessageDelayed(7, 1000);
                }
                timeLimitService.lastWarningMinutes = remain;
                // Persists fast-channel progress under the key onStartCommand reads back on a
                // restart.
                PrefsUtils.putInt(timeLimitService.getApplicationContext(), timeLimitService.timeSpent, "pref_time_limit_session_length");
            } else {
                Time now = new Time();
                now.setToNow();
                timeLimitService.lastActiveMillis = System.currentTimeMillis();
                // Midnight has passed since the last tick: counters reset to zero and, in daily
                // mode, the new day's limit is loaded.
                if (timeLimitService.weekDay != now.weekDay) {
                    timeLimitService.weekDay = now.weekDay;
                    if (timeLimitService.timeLimitMode.equals(TimeLimitMode.DAILY.toString()))
                        timeLimitService.timeLimit = TimeLimitUtils.getTimeLimit(timeLimitService.store, timeLimitService.kidId, now.weekDay);
                    Log.d(TAG, "day changed");
                    timeLimitService.timeSpent = 0;
                    timeLimitService.store.setSessionLength(0, timeLimitService.kidId);
                    timeLimitService.store.setSessionTimes(0, timeLimitService.kidId);
                }
                HomeDataStore store = timeLimitService.store;
                String kidId = timeLimitService.kidId;
                TimeLimit limit = timeLimitService.timeLimit;
                int spent = timeLimitService.timeSpent;
                boolean locked = true;
                // Each break leaves locked true; only reaching the end of the block clears it.
                // FORBID always locks, FULL skips every check and unlocks, and other modes check
                // the time window and then the session.
                lockCheck:
                {
                    if (limit.getCtrlMode().equals(TimeLimitCtrlMode.FORBID.toString())) {
                        break lockCheck;
                    }
                    if (!limit.getCtrlMode().equals(TimeLimitCtrlMode.FULL.toString())) {
                        if (limit.getGlobalCtrlEnable()) {
                            // Minutes since midnight, for example 20:15 gives 1215.
                            int nowMinutes = now.hour * 60 + now.minute;
                            if (nowMinutes < TimeLimitUtils.parseMinutes(limit.getStartTime())) {
                                break lockCheck;
                            }
                            int endMinutes = TimeLimitUtils.parseMinutes(limit.getEndTime());
                            // at 23:59 the allowed time may run on into the next day
                            if (now.hour == 23 && now.minute == 59 && limit.getEndTime().equals("23:59")) {
                                // Weekly mode uses the same limit every day, so the window runs on
                                // only if it starts at 00:00. Daily mode looks at the next day's
                                // limit ((weekDay + 1) % 7, so 6 becomes 0) and runs on if that
                                // day is FULL, or is LIMIT with its window on and starting at
                                // 00:00. endMinutes 1440 can never be reached, since nowMinutes is
                                // at most 1439.
                                if (timeLimitService.timeLimitMode.equals(TimeLimitMode.WEEKLY.toString())) {
                                    if (limit.getStartTime().equals("00:00")) {
                                        endMinutes = 1440;
                                    }
                                } else {
                                    TimeLimit nextDayLimit = TimeLimitUtils.getTimeLimit(store, kidId, (now.weekDay + 1) % 7);
                                    if (nextDayLimit.getCtrlMode().equals(TimeLimitCtrlMode.FULL.toString()) || nextDayLimit.getCtrlMode()
                                            .equals(TimeLimitCtrlMode.LIMIT.toString())
                                            && nextDayLimit.getGlobalCtrlEnable() && nextDayLimit.getStartTime().equals("00:00")) {
                                        endMinutes = 1440;
                                    }
                                }
                            }
                            if (nowMinutes >= endMinutes) {
                                break lockCheck;
                            }
                        }
                        // The session ends once spent seconds reach the session minutes times 60,
                        // e.g. 3600 for 60 minutes; length, logout time and the incremented
                        // session count are stored before locking.
                        if (limit.getSessionCtrlEnable() && spent >= limit.getSessionLength() * 60L) {
                            store.setSessionLength(spent, kidId);
                            store.setLastLogoutTime(now.toMillis(false), kidId);
                            store.setSessionTimes(store.getSessionTimes(kidId) + 1, kidId);
                            break lockCheck;
                        }
                    }
                    locked = false;
                }
                if (locked) {
                    timeLimitService.uiHandler.sendEmptyMessage(TIME_UP);
                } else {
                    // Still allowed: the same 1, 2 and 3 minute toasts as fast channel, using the
                    // remaining time from computeRemainingMinutes.
                    int remainMinutes = timeLimitService.computeRemainingMinutes();
                    if (remainMinutes == 1 && remainMinutes != timeLimitService.lastWarningMinutes) {
                        timeLimitService.uiHandler.sendEmptyMessageDelayed(5, 1000);
                    }
                    if (remainMinutes == 2 && remainMinutes != timeLimitService.lastWarningMinutes) {
                        timeLimitService.uiHandler.sendEmptyMessageDelayed(6, 1000);
                    }
                    if (remainMinutes == 3 && remainMinutes != timeLimitService.lastWarningMinutes) {
                        timeLimitService.uiHandler.sendEmptyMessageDelayed(7, 1000);
                    }

                    timeLimitService.lastWarningMinutes = remainMinutes;
                    // Progress is stored only in LIMIT mode, but the logout time on every tick, so
                    // a restart on the same calendar day resumes from these values.
                    if (timeLimitService.timeLimit.getCtrlMode().equals(TimeLimitCtrlMode.LIMIT.toString()))
                        timeLimitService.store.setSessionLength(timeLimitService.timeSpent, timeLimitService.kidId);
                    timeLimitService.store.setLastLogoutTime(now.toMillis(false), timeLimitService.kidId);
                    if (!timeLimitService.fiveMinWarned) {
                        // Five-minute notice when the session has 300 seconds or less left, or
                        // when the window is on and its end is 5 minutes or less away.
                        if (timeLimitService.timeLimit.getCtrlMode().equals(TimeLimitCtrlMode.LIMIT.toString())
                                && ((timeLimitService.timeLimit.getSessionLength() * 60L - timeLimitService.timeSpent
                                <= 300L || (timeLimitService.timeLimit.getGlobalCtrlEnable() && TimeLimitUtils.parseMinutes(timeLimitService.timeLimit.getEndTime()) - (now.hour * 60 + now.minute) <= 5)))) {
                            timeLimitService.fiveMinWarned = true;
                            timeLimitService.uiHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }
        } else {
            // A task still firing after the service stopped is cancelled and purged from the
            // Timer.
            if (timeLimitService.tickTask != null) {
                timeLimitService.tickTask.cancel();
                timeLimitService.tickTask = null;
                getTimer().purge();
            }
            Log.d(TAG, "time limit daemon, but service has stoped");
        }
    }

    /**
     * The fast-channel flag travels as an extra that onStartCommand reads. From Android O the
     * start goes through startForegroundService, which matches the startForeground call in
     * onStartCommand; the intent is limited to this package.
     */
    public static void start(Context context, boolean fastChannel) {
        Intent intent = new Intent("iwawahome2.intent.action.TIME_LIMIT_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("iwawahome2.intent.extra.fast_channel", fastChannel);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        Intent intent = new Intent("iwawahome2.intent.action.TIME_LIMIT_SERVICE");
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    /**
     * Timer(true) runs its tasks on a daemon thread.
     */
    public static Timer getTimer() {

        if (timer == null) {
            timer = new Timer(true);
        }
        return timer;
    }

    /**
     * 65535 stands for no limit and 0 for forbidden. Example: with a 60-minute session and 1500 s
     * spent the session gives 35; at 21:40 with a window ending at 22:00, 1300 + 35 exceeds 1320,
     * so the result becomes 20.
     */
    public final int computeRemainingMinutes() {
        if (this.fastChannel) {
            if (this.fastChannelLength / 60 == 65535) {
                return 65535;
            }
            return (int) ((this.fastChannelLength - this.timeSpent) / 60);
        }

        if (this.timeLimit == null) {
            return 65535;
        }
        String ctrlMode = this.timeLimit.getCtrlMode();
        if (ctrlMode.equals(TimeLimitCtrlMode.FORBID.toString())) {
            return 0;
        }
        if (ctrlMode.equals(TimeLimitCtrlMode.FULL.toString())) {
            return 65535;
        }
        // Session remainder in whole minutes. With 60 minutes allowed and 1500 s spent,
        // (3600-1500)/60 = 35. Without session control no session ends, so only the window counts.
        int remainingMinutes = !this.timeLimit.getSessionCtrlEnable() ? 65535 : (int) ((this.timeLimit.getSessionLength() * 60L - this.timeSpent) / 60L);
        this.timeLimit.getSessionLength();
        // The window cap applies only when the session is shorter than a day, and is skipped when
        // a window ending at 23:59 runs on into a next window starting at 00:00.
        if (this.timeLimit.getGlobalCtrlEnable() && this.timeLimit.getSessionLength() < 24 * 60) {
            Time time = new Time();
            time.setToNow();
            TimeLimit tempTimeLimit;
            if (this.timeLimitMode.equals(TimeLimitMode.WEEKLY.toString())) {
                tempTimeLimit = this.timeLimit;
            } else {
                tempTimeLimit = TimeLimitUtils.getTimeLimit(this.store, this.kidId, (time.weekDay + 1) % 7);
            }
            if (!(this.timeLimit.getEndTime().equals("23:59") && tempTimeLimit.getStartTime().equals("00:00"))) {
                int endLimit = time.hour * 60 + time.minute;
                int timeLimitEndTime = TimeLimitUtils.parseMinutes(this.timeLimit.getEndTime());
                if (endLimit + remainingMinutes > timeLimitEndTime) {
                    remainingMinutes = timeLimitEndTime - endLimit;
                }
            }
        }
        return remainingMinutes;
    }

    /**
     * Marks usage saved and, in LIMIT mode outside fast channel, credits the seconds since the
     * last tick, capped at 30: 12 s since the last tick adds 12, while 5 minutes adds only 30. Any
     * exception, such as one from a missing limit, is printed and the save is skipped.
     */
    public final void saveUsage() {
        try {
            sessionSaved = true;
            if (!fastChannel && timeLimit.getCtrlMode().equals(TimeLimitCtrlMode.LIMIT.toString())) {


                int additionalSeconds = (int) ((System.currentTimeMillis() - lastActiveMillis) / 1000L);
                if (additionalSeconds > SCREEN_TIME)
                    additionalSeconds = SCREEN_TIME;
                store.setSessionLength(timeSpent + additionalSeconds, kidId);
            }
            Time time = new Time();
            time.setToNow();
            store.setLastLogoutTime(time.toMillis(false), kidId);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Every other method reads the store set here, and onCreate runs before onStartCommand.
        this.store = ((CrashHandlerApplication) getApplication()).getDataManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        // From Android 14 the receiver is registered through ReceiverRegistrar rather than
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ReceiverRegistrar.registerTimeLimitReceiver(this, screenReceiver, filter);
        } else {
            registerReceiver(screenReceiver, filter);
        }


        instance = this;
        Log.d(TAG, "time limit service create");
        // Receives the limit-sync and time-lock events below; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(screenReceiver);
        PrefsUtils.putBoolean(getApplicationContext(), "pref_time_limit_running", false);
        Log.d(TAG, "time limit service destroy");
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
            Log.d(TAG, "release timer onDestroy");
        }
        // Saves only if no save happened since the last tick or start, such as on a time-up.
        if (!sessionSaved) {
            saveUsage();
        }
        instance = null;
        running = false;
        stopForeground(true);
        Log.d(TAG, "service destroy sucess");
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "time limit service start");
        // start() uses startForegroundService, which needs startForeground; onDestroy stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A basic notification with id 1234 on the "default" channel meets the foreground
            // start requirement.
            startForeground(1234, new Notification.Builder(this, "default").setSmallIcon(getApplicationInfo().icon).build());
        }

        running = true;

        this.kidId = store.getActiveKidId();

        if (intent != null) {
            this.fastChannel = intent.getBooleanExtra("iwawahome2.intent.extra.fast_channel", false);
        }
        Log.d(TAG, "intent:" + intent);
        this.sessionSaved = false;
        Time time = new Time();
        time.setToNow();
        this.timeLimitMode = store.getTimeLimitMode(this.kidId);

        // A kid with no stored mode is treated as weekly.
        if (this.timeLimitMode == null) {
            this.timeLimitMode = TimeLimitMode.WEEKLY.toString();
        }
        if (this.timeLimitMode.equals(TimeLimitMode.WEEKLY.toString())) {
            this.timeLimit = TimeLimitUtils.getTimeLimit(this.store, this.kidId, 7);
        } else {
            this.timeLimit = TimeLimitUtils.getTimeLimit(this.store, this.kidId, time.weekDay);
        }
        if (this.fastChannel) {
            Log.d(TAG, "fast channel");
            // Fast-channel length in minutes; -1 when absent, which falls back to the stored
            // session length. Example: 20 becomes 1200 seconds.
            int intExtra = intent.getIntExtra("iwawahome2.intent.extra.fast_channel_time", -1);
            AuthManager.getInstance(getApplicationContext());
            String kidFirestoreId;
            synchronized (store) {
                KidProfileDao kidDao = store.kidDao;
                kidFirestoreId = DatabaseQueries.queryString(kidDao.dbHelper.getReadableDatabase(), "kid", "remote_id",
                        "_id = ?", new String[]{"remote_id"}, new String[]{kidId});
            }
            // drop the kid's remote time lock
            if (!TextUtils.isEmpty(kidFirestoreId)) {
                CollectionReference kidCollection = FamilyUtils.getKidCollection(
                        FamilyUtils.getFamilyDocument(FamilyUtils.getFirestore()), kidFirestoreId);
                kidCollection.document("timeLock").delete();
            }



            // Resumes from the same preference key that tick writes on each fast-channel tick.
            this.timeSpent = getApplicationContext().getSharedPreferences("zalvoVexHome2_preferences", MODE_MULTI_PROCESS).getInt("pref_time_limit_session_length", 0);

            if (intExtra != -1) {
                this.fastChannelLength = (intExtra * 60);
            } else {
                this.fastChannelLength = (this.timeLimit.getSessionLength() * 60);
            }
            System.out.println("mFastChannelSessionLength---------------:" + this.fastChannelLength);
            // Starting with five minutes or less left counts as already warned, so the notice is
            // not posted.
            if (this.fastChannelLength - this.timeSpent <= 300L) {
                this.fiveMinWarned = true;
            } else {
                this.fiveMinWarned = false;
            }
            PrefsUtils.putBoolean(getApplicationContext(), "pref_time_limit_fastchannel", true);
        } else {
            Log.d(TAG, "normal");
            PrefsUtils.putBoolean(getApplicationContext(), "pref_time_limit_fastchannel", false);
            this.weekDay = time.weekDay;
            this.lastActiveMillis = System.currentTimeMillis();
            Time logoutTime = new Time();
            long lastLogoutTime = this.store.getLastLogoutTime(this.kidId);
            logoutTime.set(lastLogoutTime);
            Log.d(TAG, "登出星期：" + logoutTime.weekDay);
            Log.d(TAG, "登出小时：" + logoutTime.hour);
            Log.d(TAG, "登出分钟:" + logoutTime.minute);
            // Usage resumes only when the last logout fell on the same month and day of month;
            // otherwise today's counters start at zero.
            if ((time.month == logoutTime.month) && (time.monthDay == logoutTime.monthDay)) {
                this.timeSpent = this.store.getSessionLength(this.kidId);
            } else {
                this.timeSpent = 0;
                this.store.setSessionLength(0, this.kidId);
                this.store.setSessionTimes(0, this.kidId);
            }




            int now = time.hour * 60 + time.minute;
            // Marks the notice as already given when less than 300 s of session remain or the
            // window ends in under 5 minutes.
            if ((this.timeLimit.getSessionLength() * 60L - this.timeSpent < 300L)
                    || (this.timeLimit.getGlobalCtrlEnable() && TimeLimitUtils.parseMinutes(this.timeLimit.getEndTime()) - now < 5)) {
                this.fiveMinWarned = true;
            } else {
                this.fiveMinWarned = false;
            }
        }
        // Any earlier task is dropped so a repeated start never leaves two tasks ticking.
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
            getTimer().purge();
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Ticking starts only with the screen on, first after 30 seconds; with the screen off, the
        // screen-on broadcast starts it later.
        if (powerManager.isScreenOn()) {
            tickTask = new TickTask(this);
            getTimer().scheduleAtFixedRate(tickTask, 30000L, 30000L);
        }
        PrefsUtils.putBoolean(getApplicationContext(), "pref_time_limit_running", true);
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Reloads the limit when the active kid's limits are synced; fast channel ignores stored
     * rules, so it is skipped there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeLimitsSyncedEvent event) {
        if ((this.fastChannel) || (!this.kidId.equals(event.kidId))) {
            return;
        }
        Time time = new Time();
        time.setToNow();
        this.timeLimitMode = this.store.getTimeLimitMode(this.kidId);
        if (this.timeLimitMode == null) {
            this.timeLimitMode = TimeLimitMode.WEEKLY.toString();
        }
        if (this.timeLimitMode.equals(TimeLimitMode.WEEKLY.toString())) {
            this.timeLimit = TimeLimitUtils.getTimeLimit(this.store, this.kidId, 7);
        } else {
            this.timeLimit = TimeLimitUtils.getTimeLimit(this.store, this.kidId, time.weekDay);
        }
    }

    /**
     * A synced lock that AppContextHolder reports as locked ends use at once for the active kid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidTimeLockSyncedEvent event) {
        if ((this.kidId.equals(event.kidId)) &&
                (AppContextHolder.isLocked(event.timeLock))) {
            this.uiHandler.sendEmptyMessage(TIME_UP);
        }
    }

    public TickTask tickTask = null;
    public final TimeUpHandler uiHandler = new TimeUpHandler(this);

    public final ScreenStateReceiver screenReceiver = new ScreenStateReceiver();

    /**
     * Screen state controls ticking, so only time with the screen on is counted.
     */
    public final class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context,
                                    Intent intent) {
            // Screen on: a changed weekday resets the day and forces time-up; otherwise ticking
            // restarts.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {


                TimeLimitService.this.lastActiveMillis = System.currentTimeMillis();
                if (!TimeLimitService.this.fastChannel) {
                    Time time = new Time();
                    time.setToNow();
                    if (TimeLimitService.this.weekDay != time.weekDay) {
                        // Setting sessionSaved first keeps onDestroy from calling saveUsage, and
                        // clearing timeSpent keeps the time-up's saveUsage from writing
                        // yesterday's timeSpent back over the counters just reset to zero.
                        TimeLimitService.this.sessionSaved = true;
                        TimeLimitService.this.timeSpent = 0;
                        TimeLimitService.this.store.setSessionLength(0, TimeLimitService.this.kidId);
                        TimeLimitService.this.store.setSessionTimes(0, TimeLimitService.this.kidId);
                        TimeLimitService.this.store.setLastLogoutTime(0L, TimeLimitService.this.kidId);
                        System.out.println("mScreenStateChangeReceiver---MSG_TIME_UP");
                        TimeLimitService.this.uiHandler.sendEmptyMessage(TIME_UP);
                        return;
                    }
                }
                // The old task is cancelled before a new one replaces it so only one task ticks.
                if (TimeLimitService.this.tickTask != null) {
                    TimeLimitService.this.tickTask.cancel();
                    getTimer().purge();
                }
                TimeLimitService.this.tickTask = new TickTask(TimeLimitService.this);
                getTimer().scheduleAtFixedRate(TimeLimitService.this.tickTask, 30000L, 30000L);


            } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                // Screen off: ticking stops and the partial tick is credited by saveUsage.
                if (TimeLimitService.this.tickTask != null) {
                    TimeLimitService.this.tickTask.cancel();
                    TimeLimitService.this.tickTask = null;
                    getTimer().purge();
                }
                TimeLimitService.this.saveUsage();
            }
        }
    }


    /**
     * Created with the service on the main thread, so its messages run there, where toasts and
     * activity starts are made. The weak reference lets a collected service turn late messages
     * into no-ops.
     */
    public static final class TimeUpHandler
            extends Handler {
        public final WeakReference<TimeLimitService> serviceRef;

        public TimeUpHandler(TimeLimitService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void handleMessage(Message message) {
            TimeLimitService service = this.serviceRef.get();
            if (service != null) {
                // 1 is the five-minute notice, and 5/6/7 are the 1/2/3-minute toasts.
                switch (message.what) {
                    case 1:

                        Log.d(TAG, "five minutes left");
                        break;
                    case TIME_UP:
                        // Time-up: a 0-minute toast, a final save and the running preference
                        // cleared before leaving the current screen.
                        ToastUtils.makeToast(service.getApplication(), service.getResources().getString(R.string.timer_x_mins, 0), Gravity.TOP, R.color.red).show();
                        Log.d(TAG, "time up");
                        service.saveUsage();
                        PrefsUtils.putBoolean(service.getApplicationContext(), "pref_time_limit_running", false);
                        if (TimeLimitService.timeUpListener != null) {
                            Log.d(TAG, "have listener");
                            Context listener = TimeLimitService.timeUpListener;
                            Log.d("ApplicationImpl", "Application onTimeUp");
                            PrefsUtils.setHomeArea(listener, HomeArea.RESTHOME.toString());
                            Intent intent = ActivityRouter.createIntent(listener, "rest_page");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            listener.startActivity(intent);
                            Log.d("TimeLimit", "onTimeUp");
                        } else {
                            Log.d(TAG, "no listener");
                            PrefsUtils.setHomeArea(service, HomeArea.RESTHOME.toString());
                            // With no listener the service stops itself through stop() and then
                            // brings up the home screen.
                            TimeLimitService.stop(service.getApplicationContext());
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.HOME");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            service.startActivity(intent);
                        }
                        // Both branches end the service, which leads to onDestroy and its cleanup.
                        service.stopSelf();
                        break;
                    case 5:
                        ToastUtils.makeToast(service.getApplication(), service.getResources().getString(R.string.timer_x_mins, 1), Gravity.TOP, R.color.red).show();
                        break;
                    case 6:
                        ToastUtils.makeToast(service.getApplication(), service.getResources().getString(R.string.timer_x_mins, 2), Gravity.TOP, R.color.yellow).show();
                        break;
                    case 7:
                        ToastUtils.makeToast(service.getApplication(), service.getResources().getString(R.string.timer_x_mins, 3), Gravity.TOP, R.color.green).show();
                        break;
                }
            }

        }
    }

    /**
     * Weak reference so a scheduled task does not keep the service alive; once the service is
     * collected the task cancels itself.
     */
    public static final class TickTask
            extends TimerTask {
        public final WeakReference<TimeLimitService> serviceRef;

        public TickTask(TimeLimitService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public final void run() {
            TimeLimitService service = this.serviceRef.get();
            if (service != null) {
                // Always counts SCREEN_TIME, matching the 30-second schedule period.
                TimeLimitService.tick(service, SCREEN_TIME);
            } else {
                cancel();
            }
        }
    }

    /**
     * Enters the foreground with an empty notification and stops itself straight away in the same
     * call.
     */
    public static class TimeLimitInnerService
            extends Service {
        @Override
        public final IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }


        @Override
        public final int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1234, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
