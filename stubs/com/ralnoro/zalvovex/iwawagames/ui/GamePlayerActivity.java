// Stand-in for the older games' cocos2d-x player screen (the engine is not rebuilt): it opens the game it is given
// (the GAME_INFO extra of the PLAY_GAME_EMBED intent), shows its name and install folder, and reports it as running.
package com.ralnoro.zalvovex.iwawagames.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawagames.game.GameInfo;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GamePlayerActivity extends Activity {
    private static GameInfo runningGame;

    public static String getRunningGamePackageName() {
        return runningGame == null ? null : runningGame.getPackageName();
    }

    public static String getRunningGamePath() {
        return runningGame == null ? null : runningGame.getInstallPath();
    }

    /** The stand-in shows no ads, so there is no ad screen to close. */
    public void killAdActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runningGame = getIntent().getParcelableExtra("senca.iwawagame.intent.extra.GAME_INFO");
        if (runningGame == null) {
            finish();
            return;
        }
        GamePlayerDelegateActivity.runningGamePackage = runningGame.getPackageName();
        TextView game = new TextView(this);
        game.setGravity(Gravity.CENTER);
        game.setText(runningGame.loadLabel(this) + "\n" + runningGame.getInstallPath());
        setContentView(game);
        Cocos2dxHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Cocos2dxHelper.getActivity() == this) {
            Cocos2dxHelper.init(null);
        }
        runningGame = null;
        GamePlayerDelegateActivity.runningGamePackage = null;
    }
}
