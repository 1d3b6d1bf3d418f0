package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.apps.CameraActivity;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.config.xml.ZalvovexHomeApplication;
import app.data.HomeDataStore;
import app.data.KidAppDao;
import app.util2.AppUtils;

/** The kid home, standard theme (kid_home_page), with a kid and an installed app enabled for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidHomePageTest {

    @Before
    public void setUp() {
        KidAppDao.instance = null;
        ZalvovexHomeApplication.pendingItems.clear();
        ZalvovexHomeApplication.sessionActive = false;
        CrashHandlerApplication.activities.clear();
        AppUtils.lastClickTime = 0;
    }

    static KidHomePageActivity openHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KidHomePageActivity.class);
        KidHomePageActivity home = (KidHomePageActivity) AppRunner.start(intent, 1000);
        AppRunner.screenshot(home, new File("target/screens/kid_home_page.png"));
        return home;
    }

    /** The icon of the app with this entry on the home's first page. */
    static View iconOf(KidHomePageActivity home, String entry) {
        GridView page = (GridView) home.pageViews.get(0);
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            if (entry.equals(((KidHomeAppInfo) page.getAdapter().getItem(i)).getmEntry())) {
                return page.getAdapter().getView(i, null, page).findViewById(R.id.ibtn_app_press);
            }
        }
        return null;
    }

    /** The names of the apps on all pages of the home. */
    static java.util.List<String> names(KidHomePageActivity home) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object page : home.pageViews) {
            GridView grid = (GridView) page;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                names.add(((KidHomeAppInfo) grid.getAdapter().getItem(i)).getAppName());
            }
        }
        return names;
    }

    @Test
    public void eachNewKidsHomeHoldsTheDefaultAppsAndCameraOpens() throws Exception {
        AppRunner.addKids("Mia", "Leo");
        HomeDataStore store = ((CrashHandlerApplication) RuntimeEnvironment.getApplication()).getDataManager();
        for (Kid kid : store.getAllKids()) {
            store.setActiveKid(kid.getId());
            setUp();
            KidHomePageActivity home = openHome();
            java.util.List<String> defaults = new java.util.ArrayList<>(java.util.Arrays.asList(
                    home.getResources().getStringArray(R.array.kid_home_page_show_names)));
            defaults.remove("Apps"); // the app catalogue shows only while the store is on
            assertTrue(kid.getName() + names(home), names(home).containsAll(defaults));

            iconOf(home, app.config.xml.AppUtils.getDefaultShortcuts().get(2)).performClick();
            assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void tappedAppIsLaunched() throws Exception {
        KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        KidHomePageActivity home = openHome();
        assertEquals("Ann", ((android.widget.TextView) home.findViewById(R.id.tv_kidhome_name)).getText().toString());
        View icon = iconOf(home, KidAllAppsActivityTest.PAINT);
        assertNotNull(icon);

        icon.performClick();
        Intent launched = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.paint", "com.example.paint.PaintActivity"), launched.getComponent());
        assertTrue(launched.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("zalvoVexHome", launched.getStringExtra("senca.iwawastore.intent.extra.LAUNCH_HOST"));
    }

    @Test
    public void failedLaunchShowsToastAndRefreshes() throws Exception {
        KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        KidHomePageActivity home = openHome();
        View icon = iconOf(home, KidAllAppsActivityTest.PAINT);
        // the app was removed after the home was drawn
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(
                new ComponentName("com.example.paint", "com.example.paint.PaintActivity"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        icon.performClick();
        assertEquals(home.getString(R.string.the_application_does_not), ShadowToast.getTextOfLatestToast());
        boolean refresh = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refresh |= "android.intent.action.REFRESHT".equals(sent.getAction());
        }
        assertTrue(refresh);
    }

    @Test
    public void logOutAsksThenGoesBackToTheLoginPage() throws Exception {
        KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        KidHomePageActivity home = openHome();
        home.findViewById(R.id.ibtn_to_login).performClick();
        android.app.DialogFragment confirm = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag(" confirm-dialog");
        assertEquals(home.getString(R.string.home_logout_confirm),
                ((android.widget.TextView) confirm.getView().findViewById(R.id.confirm_text)).getText().toString());

        confirm.getView().findViewById(R.id.btn_ok).performClick();
        assertEquals(KidLoginPageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(com.ralnoro.iwawahome2.enums.HomeArea.LOGINHOME, app.config.xml.PrefsUtils.getHomeArea(home));
        assertTrue(home.isFinishing());
    }
}
