/*
 * Background service that keeps one shared GameManager in step with game install and delete
 * events. getGameManager starts the service when the ActivityManager does not list it as running.
 * It builds the manager on the first call and launches a ScanTask, which scans games off the main
 * thread and then posts GamesChangedEvent. While the service is alive it is registered on the
 * default EventBus and updates the manager from install-started, installed and deleted events. The
 * handlers and the scan task read the static gameManager without a null check, so getGameManager
 * must have run before any such event arrives.
 */
package com.ralnoro.zalvovex.babycenter.game;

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

import de.greenrobot.event.EventBus;

import org.xutils.common.util.LogUtil;

import java.util.List;

public class BabyCenterScanService extends Service {
    private static GameManager gameManager = null;

    /**
     * Starts the service if needed; on first access creates the manager and runs an initial game scan.
     */
    public static GameManager getGameManager(Context context) {
        if (!isServiceRunning(context)) {
            context.startService(new Intent(context, BabyCenterScanService.class));

        }
        if (gameManager == null) {
            gameManager = new GameManager(context);
            new ScanTask().execute();
        }
        return gameManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Priority 1000 makes EventBus call these handlers before lower-priority subscribers of
        // the same event.
        EventBus.getDefault().register(this,
                1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
            startForeground(0, new Notification());
        // START_STICKY asks the system to recreate the service after the process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        EventBus.getDefault().unregister(this);
    }

    /**
     * The game is removed from the manager before StartInstallEvent is posted, so subscribers of
     * that event already see the manager without it.
     */
    public void onEventMainThread(GameInstallStartedEvent event){
        LogUtil.d("StartInstallGameEvent");
        gameManager.removeGame(event.game);
        EventBus.getDefault().post(new StartInstallEvent(event.game));
    }

    public void onEventMainThread(GameInstalledEvent event) {
        LogUtil.d("GameInstalledEvent");
        // Adds the newly installed game back to the shared manager, undoing the earlier removal.
        gameManager.addGame(event.game);

    }

    public void onEventMainThread(GameDeletedEvent event) {
        LogUtil.d("GameDeletedEvent");
        gameManager.removeGame(event.game);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isServiceRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = am.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            // Matches on the fully qualified class name, so another service with the same simple
            // name in a different package does not count.
            if (serviceList.get(i).service.getClassName().equals(BabyCenterScanService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static class ScanTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread. The manager was assigned just before execute, so it is
            // not null here.
            gameManager.scanGames();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            notifyScanFinished(aVoid);
        }

        protected void notifyScanFinished(Void aVoid) {
            EventBus.getDefault().post(new GamesChangedEvent());
        }
    }
}
