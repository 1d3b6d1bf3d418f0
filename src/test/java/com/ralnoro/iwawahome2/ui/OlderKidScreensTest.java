package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.beans.MediaBucket;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.ui.widget.GondolasGallery;
import com.ralnoro.iwawahome2.ui.widget.NameEditDialog;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.List;

import app.config.xml.ZalvovexHomeApplication;
import app.data.HomeDataStore;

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
        Kid ben = data.getKids().get(1);
        MediaBucket saved = (MediaBucket) data.loadBuckets().get(0);
        assertTrue(saved.getPath().endsWith("/DCIM/Zoo/"));
        assertEquals(AccessStatus.ENABLE.toString(), saved.getAuthStatus(ben.getId()));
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
        // Robolectric's showDialog(id, args) asks only onCreateDialog(id), so the name dialog
        // (id 4) is made here as the framework makes it
        Bundle args = new Bundle();
        args.putString("key_name", "");
        NameEditDialog dialog = (NameEditDialog) page.onCreateDialog(4, args);
        dialog.show();
        dialog.setName("Leo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(300);
        controller.pause();

        List<Kid> kids = ApplicationImpl.instance.getDataManager().getKids();
        assertEquals(2, kids.size());
        assertEquals("Leo", kids.get(1).getName());
    }

    @Test
    public void wheelHomeStartsWithTheKidAndItsApps() {
        Kid kid = KidAllAppsActivityTest.kidWithApp(KidAllAppsActivityTest.PAINT, "Paint");
        ApplicationImpl.instance.getDataManager().setCurrentKid(kid.getId());
        KidHomePageWheelActivity home = Robolectric.buildActivity(KidHomePageWheelActivity.class).setup().get();
        AppRunner.idle(300);
        assertEquals("Ann", ((TextView) home.findViewById(R.id.tv_kidhome_name)).getText().toString());
        // the wheel's gondolas are made from the kid's app list
        boolean paint = false;
        for (Object app : ZalvovexHomeApplication.pendingItems) {
            paint |= KidAllAppsActivityTest.PAINT.equals(((KidHomeAppInfo) app).getmEntry());
        }
        assertTrue(paint);
        assertTrue(((GondolasGallery) home.findViewById(R.id.kidhome_gallery_gondolas)).getAdapter() != null);
    }
}
