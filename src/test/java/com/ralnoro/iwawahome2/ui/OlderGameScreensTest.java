package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older app center and game screens, each started directly (nothing in the app starts them now). */
@RunWith(RobolectricTestRunner.class)
public class OlderGameScreensTest {

    @Test
    public void kidAppsOpensTheAppCenterAndBackGoesToTheKidLogin() {
        KidAppsActivity page = Robolectric.buildActivity(KidAppsActivity.class).setup().get();
        WebView web = page.findViewById(R.id.wv_apps);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://kidsapps.example/launcher/appcenter?lang="));
        page.onBackPressed();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(KidLoginPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gameScreenStarts() {
        com.ralnoro.zalvovex.iwawagames.ui.ZalvoVexGameActivity games = Robolectric.buildActivity(
                com.ralnoro.zalvovex.iwawagames.ui.ZalvoVexGameActivity.class).setup().get();
        com.ralnoro.iwawahome2.AppRunner.idle(500);
        assertTrue(!games.isFinishing());
    }
}
