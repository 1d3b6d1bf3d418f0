package com.ralnoro.iwawahome2.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.apps.gallery.GalleryAddActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryHorizontalActivity;
import com.ralnoro.iwawahome2.apps.photos.PhotosActivity;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawavideo.ui.KidsTvTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.config.xml.ActivityRouter;
import app.util2.AppUtils;

/** The kid's camera and gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryAppTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO");
        AppRunner.addKids("Mia");
    }

    static GalleryFolderActivity openGallery(Application app) throws Exception {
        GalleryFolderActivity gallery = (GalleryFolderActivity) AppRunner.start(
                ActivityRouter.createIntent(app, "gallery_folder_select"), 1000);
        KidsTvTest.waitFor(() -> gallery.loadTask == null);
        AppRunner.screenshot(gallery, new File("target/screens/gallery_folder_select.png"));
        return gallery;
    }

    /** The camera on a device with a back camera, its preview surface made. */
    CameraActivity openCamera() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // what ApplicationImpl reads from the package manager at start on a device with a camera
        com.ralnoro.iwawahome2.ui.ApplicationImpl.hasCamera = true;
        CameraActivity camera = (CameraActivity) AppRunner.start(ActivityRouter.createIntent(app, "kid_camera"), 1000);
        // the device makes the preview surface
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(camera.surfaceView).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the shutter takes one tap in two seconds (a static of the screen)
        CameraActivity.lastClickTime = 0;
        return camera;
    }

    @Test
    public void theCameraKeyBeforeThePreviewIsReadyTakesNothing() {
        com.ralnoro.iwawahome2.ui.ApplicationImpl.hasCamera = true;
        CameraActivity camera = (CameraActivity) AppRunner.start(ActivityRouter.createIntent(app, "kid_camera"), 1000);
        CameraActivity.lastClickTime = 0;
        assertTrue(camera.onKeyDown(KeyEvent.KEYCODE_CAMERA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
    }

    @Test
    public void aCaptureThatDeliversNoPictureGivesTheControlsBack() {
        CameraActivity camera = openCamera();
        // the shutter was pressed (takePhoto), and the camera hands back no data
        camera.canExit = false;
        camera.startButton.setClickable(false);
        camera.pictureCallback.onPictureTaken(null, camera.camera);
        assertTrue(camera.canExit);
        assertTrue(camera.startButton.isClickable());
    }

    @Test
    public void photoTakenIsListedInTheGallery() throws Exception {
        CameraActivity camera = openCamera();
        AppUtils.lastClickTime = 0;
        camera.findViewById(R.id.camera_start_button).performClick();
        AppRunner.idle(1000);
        assertTrue(CameraActivity.lastFilePath, CameraActivity.lastFilePath.startsWith("content://media/external/images/media/"));

        GalleryFolderActivity gallery = openGallery(app);
        assertEquals(gallery.getString(R.string.my_album), gallery.mediaObjects.get(0).getBucketDisplayName());
        assertEquals(1, gallery.mediaObjects.get(0).getMediaCount());
        ((GridView) gallery.findViewById(R.id.gallery_folder_gridview)).performItemClick(null, 0, 0);
        PhotosActivity photos = (PhotosActivity) AppRunner.settle(gallery, 1000);
        KidsTvTest.waitFor(() -> !photos.photoItems.isEmpty());
        AppRunner.screenshot(photos, new File("target/screens/photos.png"));
        // the day's section lists the photo; a tap on it opens it in the pager
        View section = ((RecyclerView) photos.findViewById(R.id.photos_list)).getChildAt(0);
        RecyclerView day = section.findViewById(R.id.photo_section_list);
        assertEquals(1, day.getAdapter().getItemCount());
        day.getChildAt(0).findViewById(R.id.iv_game).performClick();
        android.content.Intent opened = shadowOf(photos).getNextStartedActivity();
        assertEquals(GalleryHorizontalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CameraActivity.lastFilePath, opened.getStringExtra("gallery_select"));
    }

    @Test
    public void videoRecordedIsShownFirstByTheCamerasThumbnail() throws Exception {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // the device's camcorder profile (high quality, back camera)
        org.robolectric.shadows.ShadowCamcorderProfile.addProfile(0, 1, org.robolectric.shadows.ShadowCamcorderProfile
                .createProfile(30, 1, 2, 2, 1000000, 30, 640, 480, 3, 96000, 44100, 1));
        CameraActivity camera = openCamera();
        AppUtils.lastClickTime = 0;
        camera.findViewById(R.id.camera_start_button).performClick();
        AppRunner.idle(1000);
        AppUtils.lastClickTime = 0;
        camera.findViewById(R.id.camera_switch_video).performClick();
        AppRunner.idle(1000);
        CameraActivity.lastClickTime = 0;
        camera.findViewById(R.id.camera_start_button).performClick();
        AppRunner.idle(2000);
        assertTrue(camera.recording);
        CameraActivity.lastClickTime = 0;
        camera.findViewById(R.id.camera_start_button).performClick();
        AppRunner.idle(500);
        assertEquals(2, openGallery(app).mediaObjects.get(0).getMediaCount());

        AppUtils.lastClickTime = 0;
        camera.findViewById(R.id.camera_photo).performClick();
        GalleryHorizontalActivity viewer = (GalleryHorizontalActivity) AppRunner.start(
                shadowOf(camera).getNextStartedActivity(), 300);
        KidsTvTest.waitFor(() -> viewer.galleryInfos.size() == 2);
        AppRunner.screenshot(viewer, new File("target/screens/gallery_viewer.png"));
        assertTrue(viewer.galleryInfos.get(viewer.currentPosition).getIsVideo());
        assertEquals(new File(CameraActivity.lastFilePath).getName(), viewer.nameText.getText().toString());
    }

    @Test
    public void folderTickedByTheParentShowsToTheKid() throws Exception {
        TestMediaStore.add("images", new File(Environment.getExternalStorageDirectory(), "Pets/cat.jpg"), 0);
        assertEquals(0, openGallery(app).mediaObjects.size() - 1);
        TestMediaStore.parentTicks(GalleryAddActivity.class, "Pets");

        GalleryFolderActivity gallery = openGallery(app);
        assertEquals("Pets", gallery.mediaObjects.get(gallery.mediaObjects.size() - 1).getBucketDisplayName());
    }
}
