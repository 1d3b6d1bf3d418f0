package com.ralnoro.zalvovex.iwawaapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.zalvovex.iwawaapps.fragments.AppListFragment;
import com.ralnoro.zalvovex.iwawaapps.fragments.AppListFragment2;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawavideo.ui.KidsTvTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import apiserver.ApiServer;

/** The app catalogue read from the API server (stubs/apiserver), and the catalogue's installed apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppCatalogueTest {
    ZalvoVexAppActivity activity;
    AppListFragment2 catalogue;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // a fresh process: no catalogue read yet (the set is static)
        com.ralnoro.zalvovex.iwawaapps.fragments.BaseFragment.packageNames = null;
        install("com.example.kids.drawingpad", false);
        install("com.example.kids.abc", true);
        activity = Robolectric.buildActivity(ZalvoVexAppActivity.class).setup().get();
        catalogue = (AppListFragment2) activity.getSupportFragmentManager().getFragments().get(0);
        KidsTvTest.waitFor(() -> catalogue.adapter.getItemCount() == 10);
    }

    /** A launcher app of the given package; a system app if asked. */
    static void install(String packageName, boolean system) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        if (system) packages.getInternalMutablePackageInfo(packageName).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
    }

    /** The row of the list showing the given name (text view nameId), once the window has laid the list out. */
    static View row(RecyclerView list, int nameId, String name) {
        list.requestLayout();
        AppRunner.idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(nameId);
            if (text != null && name.equals(text.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void ageFilterChangesTheList() throws Exception {
        Spinner ages = activity.findViewById(R.id.spinner_age);
        ages.setSelection(2); // age 3: the toddler step (2 to 4)
        KidsTvTest.waitFor(() -> catalogue.adapter.getItemCount() == 3);
        ages.setSelection(3); // age 4: both the toddler and the preschool step
        KidsTvTest.waitFor(() -> catalogue.adapter.getItemCount() == 6);
        Spinner categories = activity.findViewById(R.id.spinner_category);
        categories.setSelection(2); // learning
        KidsTvTest.waitFor(() -> catalogue.adapter.getItemCount() == 2);
        AppRunner.idle(100);
        AppRunner.screenshot(activity, new File("target/screens/app_catalogue.png"));
    }

    @Test
    public void installedAppOpensAndOthersAreGot() {
        View drawing = row(catalogue.recyclerView, R.id.txt_app_name, "Drawing Pad");
        Button open = drawing.findViewById(R.id.download_button);
        assertEquals(activity.getString(R.string.open), open.getText().toString());
        open.performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.kids.drawingpad.Main", launch.getComponent().getClassName());

        Button get = row(catalogue.recyclerView, R.id.txt_app_name, "Maze Run").findViewById(R.id.download_button);
        assertEquals(activity.getString(R.string.get), get.getText().toString());
        get.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.kids.mazerun", store.getDataString());
    }

    @Test
    public void installedPageDisablesUninstallForSystemApps() throws Exception {
        activity.viewPager.setCurrentItem(1);
        AppRunner.idle(300);
        AppListFragment installed = (AppListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(3, installed.adapter.getItemCount()); // the header and the two installed catalogue apps
        assertTrue(row(installed.recyclerView, R.id.txt_name, "com.example.kids.drawingpad.Main")
                .findViewById(R.id.btn_delete).isEnabled());
        assertFalse(row(installed.recyclerView, R.id.txt_name, "com.example.kids.abc.Main")
                .findViewById(R.id.btn_delete).isEnabled());
        AppRunner.screenshot(activity, new File("target/screens/app_catalogue_installed.png"));
    }

    @Test
    public void appInstalledWhileTheCatalogueIsOpenJoinsTheInstalledOnes() throws Exception {
        install("com.example.kids.mazerun", false);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.kids.mazerun")));
        AppRunner.idle(300);
        activity.viewPager.setCurrentItem(1);
        AppRunner.idle(300);
        AppListFragment installed = (AppListFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(4, installed.adapter.getItemCount()); // the header, Drawing Pad, ABC and the new Maze Run
        row(installed.recyclerView, R.id.txt_name, "com.example.kids.mazerun.Main");
    }
}
