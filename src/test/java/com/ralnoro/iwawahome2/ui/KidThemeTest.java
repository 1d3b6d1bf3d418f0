package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.config.xml.KidSettings;
import app.config.xml.ZalvovexHomeApplication;
import app.data.HomeDataStore;
import app.data.KidAppDao;
import app.util2.AppUtils;

/** The kid's theme screens: standard or card theme, and the background of each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidThemeTest {

    @Before
    public void setUp() {
        KidAppDao.instance = null;
        ZalvovexHomeApplication.pendingItems.clear();
        CrashHandlerApplication.activities.clear();
    }

    static HomeDataStore store() {
        return ((CrashHandlerApplication) RuntimeEnvironment.getApplication()).getDataManager();
    }

    /** A tap on one theme cell's frame (the same listener the grid cell carries). */
    static void tapTheme(KidThemeSelectActivity screen, int position) {
        AppUtils.lastClickTime = 0;
        View cell = screen.gridView.getAdapter().getView(position, null, screen.gridView);
        cell.findViewById(R.id.hometheme_gv_kuang).performClick();
    }

    @Test
    public void themeSwitchedToCardAndBack() throws Exception {
        Kid kid = KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KidThemeSelectActivity.class);
        KidThemeSelectActivity screen = (KidThemeSelectActivity) AppRunner.start(intent, 500);
        AppRunner.screenshot(screen, new File("target/screens/kid_theme_select.png"));
        assertEquals(2, screen.gridView.getAdapter().getCount());

        tapTheme(screen, 1);
        Kid saved = store().getActiveKid();
        assertEquals(1, saved.getThemeSelect());
        assertEquals("card_theme/bg/skin_default", saved.getBackground());
        assertEquals("card_theme/frame/skin_default", saved.getDesktopTheme());
        // the standard theme's background is kept for the way back
        assertEquals("bg/skin_default", KidSettings.getString(screen, saved, "background", null));

        tapTheme(screen, 0);
        saved = store().getActiveKid();
        assertEquals(0, saved.getThemeSelect());
        assertEquals("bg/skin_default", saved.getBackground());
        assertEquals(kid.getId(), saved.getId());
    }

    @Test
    public void builtInBackgroundChosen() throws Exception {
        KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KidChangeThemeActivity.class).putExtra("skinType", 1);
        KidChangeThemeActivity screen = (KidChangeThemeActivity) AppRunner.start(intent, 500);
        AppRunner.screenshot(screen, new File("target/screens/kid_theme_change.png"));
        // the own-photo tile, then one tile per built-in background
        assertEquals(screen.skins.length + 1, screen.gridView.getAdapter().getCount());
        int s1 = -1;
        for (int i = screen.skins.length - 1; i >= 0; i--) {
            if (screen.skins[i].startsWith("bg/skin_s1/")) {
                s1 = i + 1;
            }
        }
        assertTrue(s1 > 0);

        screen.gridView.performItemClick(null, s1, s1);
        // the tile's folder becomes the background
        assertEquals("bg/skin_s1", store().getActiveKid().getBackground());
        assertEquals(s1, screen.themeIndex);
    }

    @Test
    public void ownPhotoBecomesTheCardBackground() throws Exception {
        Kid kid = KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        store().saveKidValueNumbered(1, kid.getId(), "card_theme/bg/skin_default");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KidChangeCardThemeActivity.class).putExtra("skinType", 1);
        KidChangeCardThemeActivity screen = (KidChangeCardThemeActivity) AppRunner.start(intent, 500);
        AppRunner.screenshot(screen, new File("target/screens/kid_card_theme_change.png"));

        screen.themeGrid.performItemClick(null, 0, 0);
        Intent picker = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity", picker.getComponent().getClassName());
        assertEquals(1012, picker.getIntExtra("select_background", 0));

        File photo = new File(screen.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.onActivityResult(1012, Activity.RESULT_OK, new Intent().putExtra("gallery_select", "file://" + photo.getAbsolutePath()));
        for (int i = 0; i < 20 && screen.themeGrid.getVisibility() != View.VISIBLE; i++) {
            AppRunner.idle(100);
        }
        String background = store().getActiveKid().getBackground();
        assertTrue(background, background.contains("/image/background/BG_"));
        assertTrue(new File(background + "_.png").exists());
        assertTrue(new File(background + "_port.png").exists());
        assertEquals(background, KidSettings.getString(screen, kid, "card_background", null));
        assertEquals(1, store().getActiveKid().getThemeSelect());
        assertEquals(View.VISIBLE, screen.themeGrid.getVisibility());
    }
}
