package com.ralnoro.zalvovex.iwawainstant.iwibridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.ralnoro.util.Json;
import com.ralnoro.zalvovex.iwawainstant.game.model.Mainframe;
import com.ralnoro.zalvovex.iwawainstant.game.ui.GamePlayerActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The game bridge while the game player has a game open. */
@RunWith(RobolectricTestRunner.class)
public class IwiJsBridgeTest {

    @Test
    public void anOpenGameReachesTheBridgesApis() {
        Mainframe game = new Gson().fromJson("{\"packageName\":\"com.example.free\",\"label\":\"Free game\","
                + "\"versionName\":\"1.2\",\"versionCode\":3}", Mainframe.class);
        ActivityController<GamePlayerActivity> player = Robolectric.buildActivity(GamePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GamePlayerActivity.class)
                        .putExtra("senca.iwawainstant.intent.extra.GAME_MAINFRAME", game)).setup();

        Json info = new Json(IwiJsBridge.call("getInstantInfo", "{}"));
        assertEquals("com.example.free", info.getString("package"));
        assertEquals(3, info.getInt("versionCode"));
        assertTrue(new Json(IwiJsBridge.call("getSystemInfo", "{}")).has("screenWidth"));
        assertTrue(new Json(IwiJsBridge.call("_iwiBridge.hasNativeMethod", "{\"name\":\"getRuntimeInfo\"}")).getBoolean("exist"));
        assertEquals(false, new Json(IwiJsBridge.call("_iwiBridge.hasNativeMethod", "{\"name\":\"nothing\"}")).getBoolean("exist"));

        // an async call answers through the game's success callback
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        IwiJsBridge.call("getRuntimeInfo", "{\"success\":\"cb7\"}");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(Cocos2dxJavascriptJavaBridge.evaluated.get(0).startsWith("window.IwiNativeBridge.invokeCallback(\"cb7\""));

        // an unknown namespace answers with the reason
        Json failed = new Json(IwiJsBridge.call("games.showBannerAd", "{}"));
        assertEquals("Can not find a corresponded javascript object.", failed.getString("errMsg"));

        // once the player closes, only the bridge's own object is left, and a page still holding the
        // closed bridge is answered with the reason
        IwiJsBridge held = IwiJsBridge.getInstance();
        player.pause().stop().destroy();
        assertTrue(IwiJsBridge.call("getInstantInfo", "{}").contains("errMsg"));
        assertTrue(held.run("getInstantInfo", "{}").contains("errMsg"));
    }
}
