/*
 * Service in the game player's process that lets other components stop the running game or query
 * it. A start intent with the kill action finishes the game and ends the process. The bound stub
 * reports the process id and the running game's package and path, and can finish the game
 * activity.
 */
package com.ralnoro.zalvovex.iwawagames.game;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralnoro.zalvovex.iwawagames.IGamePlayerService;
import com.ralnoro.zalvovex.iwawagames.ui.GamePlayerActivity;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GamePlayerService extends Service {
    /**
     * The cast requires the current Cocos2d-x activity to be a GamePlayerActivity. The ad activity
     * is closed before the game activity is finished.
     */
    private static void finishGameActivity() {
        if (Cocos2dxHelper.getActivity() != null) {
            ((GamePlayerActivity) Cocos2dxHelper.getActivity()).killAdActivity();
            Cocos2dxHelper.getActivity().finish();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (intent.getAction().equals("senca.iwawahome.iwawagames.intent.action.KILL_GAME_EMBED")) {
            String pkg = intent.getStringExtra("senca.iwawagame.intent.extra.GAME_PACKAGE");
            // With no package extra, whatever game is running is killed. With one, the game is
            // killed only if it matches the running game, so a kill request for another game is
            // ignored.
            if (pkg == null || pkg.equals(GamePlayerActivity.getRunningGamePackageName())) {
                finishGameActivity();
                Cocos2dxHelper.terminateProcess();
            }
            // START_NOT_STICKY keeps the system from restarting the service for this intent, which
            // fits right after the process is terminated.
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IGamePlayerService.GamePlayerStub() {
            @Override
            public int getPid() {
                // Lets a bound client identify the player's process.
                return android.os.Process.myPid();
            }

            @Override
            public void finishGamePlayer() {
                finishGameActivity();
            }

            @Override
            public String getRunningGamePackage() {
                return GamePlayerActivity.getRunningGamePackageName();
            }

            @Override
            public String getRunningGamePath() {
                return GamePlayerActivity.getRunningGamePath();
            }
        };
    }
}
