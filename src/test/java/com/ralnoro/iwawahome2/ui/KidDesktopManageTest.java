package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.draggridview.DragGridView;
import com.ralnoro.iwawahome2.draggridview.KidDesktopManageMenticonActivity;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import app.config.xml.ZalvovexHomeApplication;
import app.data.KidAppDao;

/** The kid desktop editor the parent opens from the kid home (desktop_manage_menticon). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidDesktopManageTest {
    static final String BLOCKS = "com.example.blocks/com.example.blocks.BlocksActivity";

    @Before
    public void setUp() {
        KidAppDao.instance = null;
        ZalvovexHomeApplication.pendingItems.clear();
        CrashHandlerApplication.activities.clear();
    }

    static int indexOf(String entry) {
        for (int i = 0; i < ZalvovexHomeApplication.pendingItems.size(); i++) {
            if (entry.equals(((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(i)).getmEntry())) {
                return i;
            }
        }
        return -1;
    }

    /** Installs one more launcher app and enables it for the kid. */
    static void addApp(Kid kid, String entry, String label) {
        CrashHandlerApplication app = (CrashHandlerApplication) RuntimeEnvironment.getApplication();
        String[] parts = entry.split("/");
        ActivityInfo info = new ActivityInfo();
        info.packageName = parts[0];
        info.name = parts[1];
        info.nonLocalizedLabel = label;
        info.icon = android.R.drawable.sym_def_app_icon;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(parts[0], parts[1]), filter);
        app.getDataManager().appDao.insertApp(kid.getId(), "ENABLE", new AppObject(entry, label, null, false, "OTHER", "", 0));
    }

    /** Sends one touch to the screen at the middle of the grid cell's icon. */
    static void touch(KidDesktopManageMenticonActivity screen, int action, int position, long downTime) {
        DragGridView grid = screen.desktopGridView;
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.rl_drag);
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f, 0);
        screen.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void appDraggedOntoAnotherMakesAFolder() throws Exception {
        Kid kid = KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        addApp(kid, BLOCKS, "Blocks");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KidDesktopManageMenticonActivity.class);
        KidDesktopManageMenticonActivity screen = (KidDesktopManageMenticonActivity) AppRunner.start(intent, 500);
        AppRunner.screenshot(screen, new File("target/screens/desktop_manage_menticon.png"));
        int paint = indexOf(KidAllAppsActivityTest.PAINT);
        int blocks = indexOf(BLOCKS);
        assertTrue(paint >= 0 && blocks >= 0);

        long down = SystemClock.uptimeMillis();
        touch(screen, MotionEvent.ACTION_DOWN, blocks, down);
        AppRunner.idle(700);
        // a finger moves in several steps
        touch(screen, MotionEvent.ACTION_MOVE, paint, down);
        touch(screen, MotionEvent.ACTION_MOVE, paint, down);
        AppRunner.idle(1500);
        assertEquals(View.VISIBLE, screen.folderLayout.getVisibility());
        AppRunner.screenshot(screen, new File("target/screens/desktop_manage_folder.png"));
        touch(screen, MotionEvent.ACTION_MOVE, 0, down);
        touch(screen, MotionEvent.ACTION_UP, 0, down);
        AppRunner.idle(500);

        assertEquals(-1, indexOf(BLOCKS));
        KidHomeAppInfo folder = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(screen.openFolderPosition);
        assertTrue(folder.isFolder());
        List<String> entries = folder.getFolderEntry().getmEntry();
        assertTrue(entries.contains(KidAllAppsActivityTest.PAINT) && entries.contains(BLOCKS));

        screen.folderNameEdit.setText("Games");
        screen.onBackPressed();
        assertEquals(View.GONE, screen.folderLayout.getVisibility());
        KidHomeAppInfo saved = null;
        for (KidHomeAppInfo row : ((CrashHandlerApplication) RuntimeEnvironment.getApplication())
                .getDataManager().kidAppDao.getKidHomeApps(kid.getId())) {
            if (row.isFolder() && "Games".equals(row.getAppFolderName())) {
                saved = row;
            }
        }
        assertNotNull(saved);
        assertTrue(saved.getFolderEntry().getmEntry().contains(BLOCKS));
    }
}
