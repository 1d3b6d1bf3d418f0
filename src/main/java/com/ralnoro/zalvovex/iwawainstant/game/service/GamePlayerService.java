package com.ralnoro.zalvovex.iwawainstant.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import com.ralnoro.game.BaseGamePlayerActivity;

import ipc.PermissionHelper;

/**
 * Runs in the game player's process; its binder tells which game is running there, the process id, and stops
 * the game.
 */
public class GamePlayerService extends Service {
    private final PermissionHelper.Stub binder = new PermissionHelper.Stub() {
        @Override
        public String getPackageName() {
            return BaseGamePlayerActivity.getRunningGamePackageName();
        }

        @Override
        public void stop() {
            BaseGamePlayerActivity.finishRunningGame();
        }

        @Override
        public int getPid() {
            return Process.myPid();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
