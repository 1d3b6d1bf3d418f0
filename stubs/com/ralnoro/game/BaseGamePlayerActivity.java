// Stand-in for the cocos2d-x game player's base screen: no engine runs; it opens the game it is given (the
// Mainframe extra), shows its name and install folder, hands itself to Cocos2dxHelper and registers the game
// bridge's APIs (JsApis; SubpackageApis as "subpackage", AdsApis as "ads"), so that IwiJsBridge.call answers
// while the game is open.
package com.ralnoro.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import com.ralnoro.zalvovex.iwawainstant.game.model.Mainframe;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.IwiJsBridge;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.apis.AdsApis;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.apis.JsApis;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.apis.SubpackageApis;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.VersionCode;

public class BaseGamePlayerActivity extends Activity {
    public static final String EXTRA_MAINFRAME = "senca.iwawainstant.intent.extra.GAME_MAINFRAME";
    public static final String EXTRA_NO_AD = "senca.iwawainstant.intent.extra.NO_AD";
    private static Mainframe runningGame;
    private static BaseGamePlayerActivity current;
    private static boolean noAd;
    private FrameLayout frameLayout;

    /** 0 when this player can run a game that needs engine version minSdk, 1 when the app needs an update. */
    public static int canGameRun(int minSdk) {
        return minSdk <= VersionCode.getVersion() ? 0 : 1;
    }

    /** Ends the game that is open (the player service's stop). */
    public static void finishRunningGame() {
        if (current != null) {
            current.finish();
        }
    }

    public static String getRunningGamePackageName() {
        return runningGame == null ? null : runningGame.getPackageName();
    }

    public static String getRunningGameVersionName() {
        return runningGame == null ? null : runningGame.getVersionName();
    }

    public static int getRunningGameVersionCode() {
        return runningGame == null ? 0 : runningGame.getVersionCode();
    }

    public static boolean isNoAd() {
        return noAd;
    }

    public ViewGroup getFrameLayout() {
        return frameLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runningGame = getIntent().getParcelableExtra(EXTRA_MAINFRAME);
        noAd = getIntent().getBooleanExtra(EXTRA_NO_AD, false);
        if (runningGame == null) {
            finish();
            return;
        }
        current = this;
        frameLayout = new FrameLayout(this);
        TextView game = new TextView(this);
        game.setGravity(Gravity.CENTER);
        game.setTextSize(22);
        game.setText(runningGame.getLabel() + "\n" + runningGame.getInstallPath());
        frameLayout.addView(game);
        setContentView(frameLayout);
        Cocos2dxHelper.init(this);
        IwiJsBridge bridge = IwiJsBridge.getInstance();
        bridge.addJavascriptObject(new JsApis(), "");
        bridge.addJavascriptObject(new SubpackageApis(new File(getExternalFilesDir(null), "instant/.download"),
                getExternalCacheDir(), runningGame), "subpackage");
        bridge.addJavascriptObject(new AdsApis(this), "ads");
        bridge.onActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IwiJsBridge.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IwiJsBridge.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (runningGame != null) {
            IwiJsBridge.getInstance().onActivityDestroyed(this);
            Cocos2dxHelper.init(null);
            runningGame = null;
            current = null;
        }
    }
}
