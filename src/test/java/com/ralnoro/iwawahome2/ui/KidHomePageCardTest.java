package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.ui.widget.FolderEdits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import app.config.xml.PrefsUtils;
import app.config.xml.ZalvovexHomeApplication;
import app.util2.AppUtils;

/** The kid home, card theme (kid_home_card_page), reached as kid_home_page for a kid with the card theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class KidHomePageCardTest {

    @Before
    public void setUp() {
        // The fans turn every 5 ms and each turn asks for a frame; frames must not move the clock on
        // themselves, or the looper never catches up with the fans.
        ShadowChoreographer.setPaused(true);
        ZalvovexHomeApplication.pendingItems.clear();
        ZalvovexHomeApplication.sessionActive = false;
        CrashHandlerApplication.activities.clear();
        AppUtils.lastClickTime = 0;
    }

    /** A kid with Paint and the card theme (theme 1, default card background and frame), in the kid home. */
    static KidHomePageCardActivity openCardHome() throws Exception {
        Kid kid = KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        KidThemeTest.store().saveKidValueIndexed(1, kid.getId(), "card_theme/bg/skin_default");
        KidThemeTest.store().setDesktopTheme(kid.getId(), "card_theme/frame/skin_default");
        PrefsUtils.setHomeArea(RuntimeEnvironment.getApplication(), HomeArea.KIDHOME.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceToActivity.class);
        KidHomePageCardActivity home = (KidHomePageCardActivity) AppRunner.start(intent, 1000);
        AppRunner.screenshot(home, new File("target/screens/kid_home_card_page.png"));
        return home;
    }

    static int cardOf(KidHomePageCardActivity home, String entry) {
        for (int i = 0; i < home.appInfos.size(); i++) {
            if (entry.equals(home.appInfos.get(i).getmEntry())) {
                return i;
            }
        }
        return -1;
    }

    /** A finger tap on the middle of the selected card, as the gallery receives it. */
    static void tapSelectedCard(KidHomePageCardActivity home) {
        View card = home.gallery.getSelectedView();
        float x = card.getLeft() + card.getWidth() / 2f;
        float y = card.getTop() + card.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        home.gallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        home.gallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.idle(100);
    }

    @Test
    public void cardsShowTheAppsAndATapLaunchesOne() throws Exception {
        KidHomePageCardActivity home = openCardHome();
        assertEquals(home.appInfos.size(), home.gallery.getAdapter().getCount());
        int paint = cardOf(home, KidAllAppsActivityTest.PAINT);
        assertTrue(paint >= 0);
        assertEquals(View.VISIBLE, home.findViewById(com.ralnoro.zalvovex.iwawahome.R.id.llyt_homecard_1).getVisibility());

        home.gallery.setSelection(paint);
        AppRunner.idle(300);
        assertEquals(paint, home.galleryPosition);
        tapSelectedCard(home);
        Intent launched = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.paint", "com.example.paint.PaintActivity"), launched.getComponent());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("zalvoVexHome", launched.getStringExtra("senca.iwawastore.intent.extra.LAUNCH_HOST"));
    }

    @Test
    public void folderCardOpensTheFolderAndLongPressTheMenu() throws Exception {
        KidHomePageCardActivity home = openCardHome();
        int paint = cardOf(home, KidAllAppsActivityTest.PAINT);
        FolderEdits.makeFolder(paint, "Folder 1");
        home.gallery.setSelection(paint);
        AppRunner.idle(300);

        tapSelectedCard(home);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(KidAllAppsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(paint, opened.getIntExtra("index", -1));
        assertEquals("Folder 1", opened.getStringExtra("type"));

        home.gallery.getOnItemLongClickListener().onItemLongClick(home.gallery, home.gallery.getSelectedView(), paint, paint);
        assertEquals(View.VISIBLE, home.appFolderLayout.getVisibility());
        assertEquals(View.VISIBLE, home.appFolderLayout.listContainer.getVisibility());
    }
}
