package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.ui.widget.FolderEdits;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.config.xml.ActivityRouter;
import app.config.xml.ZalvovexHomeApplication;
import app.data.HomeDataStore;
import app.data.KidAppDao;

/** The kid's all-apps screen (route kid_allapps) with a kid and an installed app enabled for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidAllAppsActivityTest {
    static final String PAINT = "com.example.paint/com.example.paint.PaintActivity";

    @Before
    public void setUp() {
        KidAppDao.instance = null;
        ZalvovexHomeApplication.pendingItems.clear();
        ZalvovexHomeApplication.sessionActive = false;
        CrashHandlerApplication.activities.clear();
    }

    /** Makes a kid the active one and installs a launcher app that the parent enabled for it. */
    static Kid kidWithApp(String entry, String label) {
        CrashHandlerApplication app = (CrashHandlerApplication) RuntimeEnvironment.getApplication();
        HomeDataStore store = app.getDataManager();
        Kid kid = new Kid();
        kid.setName("Ann");
        kid.setBackground("bg/skin_default:0");
        String id = store.insertKid(kid);
        store.setActiveKid(id);
        kid.setId(id);
        String[] parts = entry.split("/");
        ActivityInfo info = new ActivityInfo();
        info.packageName = parts[0];
        info.name = parts[1];
        info.nonLocalizedLabel = label;
        info.icon = android.R.drawable.sym_def_app_icon;
        ComponentName component = new ComponentName(parts[0], parts[1]);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        store.appDao.insertApp(id, "ENABLE", new AppObject(entry, label, null, false, "OTHER", "", 0));
        return kid;
    }

    @Test
    public void showsTheKidsApps() throws Exception {
        kidWithApp(PAINT, "Paint");
        Activity activity = AppRunner.start(ActivityRouter.createIntent(RuntimeEnvironment.getApplication(), "kid_allapps"), 1000);
        AppRunner.screenshot(activity, new File("target/screens/kid_allapps.png"));

        KidAllAppsActivity allApps = (KidAllAppsActivity) activity;
        boolean found = false;
        for (Object o : allApps.appList) {
            found |= PAINT.equals(((KidHomeAppInfo) o).getmEntry());
        }
        assertTrue(found);
        assertEquals(allApps.appList.size(), allApps.gridView.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_prompt_add_allapp).getVisibility());
    }

    @Test
    public void theAddButtonLeavesTheLastAppFreeAndAsksTheParentFirst() throws Exception {
        AppRunner.addKids("Mia");
        KidAllAppsActivity allApps = (KidAllAppsActivity) AppRunner.start(ActivityRouter.createIntent(RuntimeEnvironment.getApplication(), "kid_allapps"), 500);
        allApps.gridView.setSelection(allApps.appList.size() - 1);
        AppRunner.idle(300);
        View last = allApps.gridView.getChildAt(allApps.gridView.getChildCount() - 1);
        assertTrue(allApps.gridView.getTop() + last.getBottom() <= allApps.addButton.getTop());

        allApps.addButton.performClick();
        assertTrue(allApps.numberLoginLayout.isShowing());

        // back closes the parent's login and leaves the kid here
        shadowOf(allApps).clearNextStartedActivities();
        allApps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(allApps.numberLoginLayout.isShowing());
        assertNull(shadowOf(allApps).getNextStartedActivity());
    }

    @Test
    public void longPressMovesAnAppOutOfItsFolder() {
        Kid kid = kidWithApp(PAINT, "Paint");
        CrashHandlerApplication app = (CrashHandlerApplication) RuntimeEnvironment.getApplication();
        AppRunner.start(ActivityRouter.createIntent(app, "kid_allapps"), 500);
        int index = -1;
        for (int i = 0; i < ZalvovexHomeApplication.pendingItems.size(); i++) {
            if (PAINT.equals(((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(i)).getmEntry())) {
                index = i;
            }
        }
        FolderEdits.makeFolder(index, "Folder 1");

        Intent intent = ActivityRouter.createIntent(app, "kid_allapps").putExtra("type", "Folder 1").putExtra("index", index);
        KidAllAppsActivity folder = (KidAllAppsActivity) AppRunner.start(intent, 500);
        assertEquals(1, folder.appList.size());
        View icon = folder.gridView.getAdapter().getView(0, null, folder.gridView).findViewById(R.id.ibtn_app);
        icon.performLongClick();
        assertEquals(View.VISIBLE, folder.folderNameLayout.getVisibility());
        ((app.adapter.AppFolderAdapter) folder.folderNameLayout.folderList.getAdapter()).onItemClickListener.onItemClick(0);
        for (int i = 0; i < 20 && folder.folderNameLayout.getVisibility() == View.VISIBLE; i++) {
            AppRunner.idle(200);
        }

        assertEquals(0, folder.appList.size());
        KidHomeAppInfo last = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(ZalvovexHomeApplication.pendingItems.size() - 1);
        assertEquals(PAINT, last.getmEntry());
        boolean saved = false;
        for (KidHomeAppInfo row : app.getDataManager().kidAppDao.getKidHomeApps(kid.getId())) {
            saved |= PAINT.equals(row.getmEntry()) && !row.isFolder();
        }
        assertTrue(saved);
    }
}
