/*
 * Holds a single process-wide GameManager and keeps it in step with game install and delete
 * events. getGameManager starts this service if it is not running. On the first call it also
 * creates the manager and runs a background scan, and a GamesChangedEvent is posted on the main
 * thread once the scan is done. While the service is alive it subscribes to EventBus and applies
 * install-started, installed and deleted events to the shared manager. The static manager outlives
 * the service instance itself.
 */
package com.ralnoro.zalvovex.iwawagames.game;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.ralnoro.zalvovex.babycenter.entity.StartInstallEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameDeletedEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstallStartedEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstalledEvent;
import com.ralnoro.zalvovex.iwawagames.event.GamesChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.xutils.common.util.LogUtil;

import java.util.List;

public class GameScanService extends Service {
    /**
     * Set by the first getGameManager call. Later calls return it whatever context or path they
     * pass.
     */
    private static GameManager sGameManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static GameManager getGameManager(Context context) {
        if (!isServiceRunning(context)) {
            Intent i = new Intent(context, GameScanService.class);
            context.startService(i);
        }
        if (sGameManager == null) {
            sGameManager = new GameManager(context);
            // The manager is returned before the scan finishes, so callers should wait for
            // GamesChangedEvent before relying on its list.
            new ScanTask().execute();
        }
        return sGameManager;
    }

    /**
     * path takes effect only if this call creates the manager.
     */
    public static GameManager getGameManager(Context context, String path) {
        if (!isServiceRunning(context)) {
            Intent i = new Intent(context, GameScanService.class);
            context.startService(i);
        }
        if (sGameManager == null) {
            sGameManager = new GameManager(context, path);
            new ScanTask().execute();
        }
        return sGameManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the event handlers run only while the
        // service exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        startForeground(0, new Notification());

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopForeground(true);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Priority 1000 delivers this event here before it reaches lower-priority main-thread
     * subscribers, so the manager is already updated when they receive it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1000)
    public void onEventMainThread(GameInstallStartedEvent event) {
        LogUtil.d("StartInstallGameEvent");
        // Drops the old entry, then re-posts the game as a StartInstallEvent for babycenter
        // listeners.
        sGameManager.removeGame(event.game);
        EventBus.getDefault().post(new StartInstallEvent(event.game));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1000)
    public void onEventMainThread(GameInstalledEvent event) {
        LogUtil.d("GameInstalledEvent");
        sGameManager.addGame(event.game);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1000)
    public void onEventMainThread(GameDeletedEvent event) {
        LogUtil.d("GameDeletedEvent");
        sGameManager.removeGame(event.game);
    }

    private static class ScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            sGameManager.scanGames();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            EventBus.getDefault().post(new GamesChangedEvent());
        }
    }

    /**
     * Integer.MAX_VALUE asks for every running service. The match is on the class name, and a null
     * or empty list counts as not running.
     */
    public  static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        if (serviceInfos == null || serviceInfos.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceInfos.size(); i++) {
            if (serviceInfos.get(i).service.getClassName().equals(GameScanService.class.getName()))
                return true;
        }
        return false;
    }

}
