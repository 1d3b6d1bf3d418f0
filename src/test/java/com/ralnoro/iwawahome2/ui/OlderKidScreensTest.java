package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.ui.widget.GondolasGallery;
import com.ralnoro.iwawahome2.ui.widget.NameEditDialog;
import com.ralnoro.iwawahome2.ui.widget.RoundSpinView;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.config.xml.ZalvovexHomeApplication;
import app.data.HomeDataStore;
import app.util2.AppUtils;

/** The older kid account, wheel home and media management screens, each started directly. */
@RunWith(RobolectricTestRunner.class)
public class OlderKidScreensTest {

    @Test
    public void mediaManagementListsFoldersAndSavesAKidsAccess() {
        AppRunner.addKids("Anna", "Ben");
        // a mounted storage volume, as a device has
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "Storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        for (String file : new String[]{"lion.jpg", "tiger.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Zoo/");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        ActivityController<ParentMediaManagementActivity> controller = Robolectric.buildActivity(ParentMediaManagementActivity.class).setup();
        ParentMediaManagementActivity page = controller.get();
        // the folder scan runs on AsyncTask's own thread
        for (int i = 0; i < 50 && page.scanTask != null; i++) {
            AppRunner.idle(100);
        }
        ListView list = page.findViewById(R.id.lst_media);
        assertEquals(1, list.getAdapter().getCount());
        ParentMediaManagementListViewItem row = (ParentMediaManagementListViewItem) list.getChildAt(0);
        // Robolectric's media tables answer every kind's query with all files, so only the name is checked
        assertTrue(row.nameView.getText().toString().startsWith("Zoo("));
        // Ben's column is the second one
        row.findViewById(R.id.chk_kid2).performClick();
        controller.pause();

        HomeDataStore data = ApplicationImpl.instance.getDataManager();
        Kid ben = data.getAllKids().get(1);
        MediaBucket saved = (MediaBucket) data.getMediaBuckets().get(0);
        assertTrue(saved.getPath().endsWith("/DCIM/Zoo/"));
        assertEquals(AccessStatus.ENABLE.toString(), saved.getAuthStatus(ben.getId()));
    }

    @Test
    public void mediaManagementLeftBeforeItsScanEndsScansAgainOnReturn() throws Exception {
        AppRunner.addKids("Anna");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", Environment.getExternalStorageDirectory(), "Storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "lion.jpg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Zoo/");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // AsyncTask's queue is busy, so the scan is still waiting when the parent leaves the page
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<ParentMediaManagementActivity> controller = Robolectric.buildActivity(ParentMediaManagementActivity.class)
                .setup().pause().stop();
        busy.countDown();
        ParentMediaManagementActivity page = controller.restart().resume().get();
        for (int i = 0; i < 50 && page.scanTask != null; i++) {
            AppRunner.idle(100);
        }
        assertEquals(1, ((ListView) page.findViewById(R.id.lst_media)).getAdapter().getCount());
    }

    @Test
    public void kidAccountAddsAKidInTheFreeSlotAndSavesItOnPause() {
        AppRunner.addKids("Anna");
        ActivityController<KidAccountActivity> controller = Robolectric.buildActivity(KidAccountActivity.class).setup();
        KidAccountActivity page = controller.get();
        AppRunner.idle(300);
        assertEquals("Anna", page.kidViews[0].nameEdit.getText().toString());
        // the slot after the last kid is the add slot
        page.kidViews[1].addButton.performClick();
        AppRunner.idle(300);
        page.kidViews[1].nameEdit.performClick();
        AppRunner.idle(300);
        NameEditDialog dialog = (NameEditDialog) ShadowDialog.getLatestDialog();
        dialog.setName("Leo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(300);
        controller.pause();

        List<Kid> kids = ApplicationImpl.instance.getDataManager().getAllKids();
        assertEquals(2, kids.size());
        assertEquals("Leo", kids.get(1).getName());
    }

    @Test
    public void kidAccountsDoneLeavesForTheParentHomepage() {
        AppRunner.addKids("Anna");
        KidAccountActivity page = Robolectric.buildActivity(KidAccountActivity.class).setup().get();
        page.findViewById(R.id.btn_finish).performClick();
        assertEquals(ParentHomepageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wheelHomesExitDialogTakesTheControllersLeftAndRight() {
        AppRunner.addKids("Mia");
        HomeDataStore data = ApplicationImpl.instance.getDataManager();
        data.setActiveKid(data.getAllKids().get(0).getId());
        KidHomePageWheelActivity home = (KidHomePageWheelActivity) AppRunner.start(
                new Intent(RuntimeEnvironment.getApplication(), KidHomePageWheelActivity.class), 500);
        home.findViewById(R.id.iv_kidhome_head_layout).performClick();
        // the first press marks cancel, the next one the log-out button
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT}) {
            assertTrue(home.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertTrue(home.findViewById(R.id.btn_ok).isPressed());
    }

    @Test
    @Config(qualifiers = "land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wheelHomeShowsAFormMadeKidsAppsAndATappedGondolaStartsItsApp() throws Exception {
        AppRunner.addKids("Mia");
        CrashHandlerApplication app = (CrashHandlerApplication) RuntimeEnvironment.getApplication();
        HomeDataStore data = app.getDataManager();
        // the kid login page makes the tapped kid the current one
        data.setActiveKid(data.getAllKids().get(0).getId());
        // whichever gondola is tapped: the camera app opens once its permission is granted
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        KidHomePageWheelActivity home = (KidHomePageWheelActivity) AppRunner.start(new Intent(app, KidHomePageWheelActivity.class), 1000);
        AppRunner.screenshot(home, new File("target/screens/kid_home_wheel.png"));
        assertEquals("Mia", ((TextView) home.findViewById(R.id.tv_kidhome_name)).getText().toString());
        // Mia's default desktop apps have no drawable: each gondola shows its app's wheel icon asset
        GondolasGallery gallery = home.findViewById(R.id.kidhome_gallery_gondolas);
        for (int i = 0; i < 12; i++) {
            assertTrue(shows((Bitmap) gallery.getAdapter().getItem(i), (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(i)));
        }

        // a finger taps across the wheel until it hits a gondola, which zooms into the gallery
        RoundSpinView wheel = home.findViewById(R.id.kidhome_rsv);
        CheckBox zoomed = home.findViewById(R.id.kidhome_check_gondolas);
        for (int y = 0; y < wheel.getHeight() && !zoomed.isChecked(); y += 10) {
            for (int x = 0; x < wheel.getWidth() && !zoomed.isChecked(); x += 10) {
                long t = SystemClock.uptimeMillis();
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // each zoom step runs after the wheel is drawn, as a screen refreshes; the gallery takes
        // its selection 300 ms after it settles
        Canvas screen = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        View galleryLayout = home.findViewById(R.id.ecogallery_layout);
        for (int frame = 0; frame < 400 && galleryLayout.getVisibility() != View.VISIBLE; frame++) {
            wheel.draw(screen);
            AppRunner.idle(100);
        }
        assertEquals(View.VISIBLE, galleryLayout.getVisibility());
        AppRunner.screenshot(home, new File("target/screens/kid_home_wheel_gallery.png"));
        Thread.sleep(400);
        AppRunner.idle(100);
        View gondola = gallery.getSelectedView();
        AppUtils.lastClickTime = 0L;
        gondola.performClick();

        // the started app is the one whose icon the tapped gondola shows
        Intent started = shadowOf(app).getNextStartedActivity();
        KidHomeAppInfo launched = null;
        for (Object o : ZalvovexHomeApplication.pendingItems) {
            if (((KidHomeAppInfo) o).getAppMainClassName().equals(started.getComponent().getClassName())) {
                launched = (KidHomeAppInfo) o;
            }
        }
        assertTrue(shows((Bitmap) gallery.getAdapter().getItem(gallery.getSelectedItemPosition()), launched));
    }

    /** Whether the gondola picture holds the colour of the app's wheel icon. */
    private static boolean shows(Bitmap gondola, KidHomeAppInfo app) throws Exception {
        Bitmap icon;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("wheel_" + app.getAppIconUrl())) {
            icon = BitmapFactory.decodeStream(in);
        }
        int colour = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        for (int y = 0; y < gondola.getHeight(); y++) {
            for (int x = 0; x < gondola.getWidth(); x++) {
                if (gondola.getPixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}
