package com.ralnoro.iwawahome2.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoAddActivity;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerFolderSelectActivity;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerPreviewActivity;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawavideo.ui.KidsTvTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import app.config.xml.ActivityRouter;

/** The kid's videos: the parent ticks a folder, the kid picks it and its videos play one after another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAppTest {

    @Test
    public void videoFolderPlaysToItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_IMAGES");
        AppRunner.addKids("Mia");
        File root = Environment.getExternalStorageDirectory();
        Uri first = TestMediaStore.add("video", new File(root, "Cartoons/a.mp4"), 3000);
        Uri second = TestMediaStore.add("video", new File(root, "Cartoons/b.mp4"), 3000);
        TestMediaStore.parentTicks(VideoAddActivity.class, "Cartoons");

        VideoPlayerFolderSelectActivity folders = (VideoPlayerFolderSelectActivity) AppRunner.start(
                ActivityRouter.createIntent(app, "video_player_folder_select"), 1000);
        KidsTvTest.waitFor(() -> folders.folderLoadTask == null);
        assertEquals(1, folders.folders.size());
        assertEquals(2, folders.folders.get(0).getMediaCount());
        ((GridView) folders.findViewById(R.id.grdv_folders)).performItemClick(null, 0, 0);
        VideoPlayerPreviewActivity preview = (VideoPlayerPreviewActivity) AppRunner.settle(folders, 1000);
        KidsTvTest.waitFor(() -> preview.videos != null);
        AppRunner.screenshot(preview, new File("target/screens/video_player_preview.png"));

        ShadowVideoView video = shadowOf(preview.videoView);
        assertEquals(first, video.getVideoURIString() == null ? null : Uri.parse(video.getVideoURIString()));
        assertTrue(preview.videoView.isPlaying());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals(1, preview.currentIndex);
        assertEquals(second.toString(), video.getVideoURIString());
        assertTrue(preview.videoView.isPlaying());
    }
}
