package com.ralnoro.iwawahome2.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.apps.music.FolderSelectActivity;
import com.ralnoro.iwawahome2.apps.music.MediaButtonReceiver;
import com.ralnoro.iwawahome2.apps.music.MusicAddActivity;
import com.ralnoro.iwawahome2.apps.music.MusicEmptyActivity;
import com.ralnoro.iwawahome2.apps.music.MusicPlayerActivity;
import com.ralnoro.iwawahome2.apps.music.MusicService;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawavideo.ui.KidsTvTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.config.xml.ActivityRouter;

/** The kid's music: the parent ticks a folder, the kid picks it, its songs play one after another. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicAppTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestMediaStore.install();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO");
        AppRunner.addKids("Mia");
        MusicService.instance = null;
    }

    static File song(String folder, String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        TestMediaStore.add("audio", file, 2000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return file;
    }

    @Test
    public void songPlaysAndTheNextFollows() throws Exception {
        File first = song("Songs", "a.mp3");
        File second = song("Songs", "b.mp3");
        TestMediaStore.parentTicks(MusicAddActivity.class, "Songs");

        FolderSelectActivity folders = (FolderSelectActivity) AppRunner.start(
                ActivityRouter.createIntent(app, "music_folder_select"), 1000);
        KidsTvTest.waitFor(() -> folders.folderLoadTask == null);
        assertEquals(1, folders.folders.size());
        assertEquals("Songs", folders.folders.get(0).getBucketDisplayName());
        GridView grid = folders.findViewById(R.id.grdv_folders);
        grid.performItemClick(null, 0, 0);
        MusicPlayerActivity player = (MusicPlayerActivity) AppRunner.settle(folders, 500);
        KidsTvTest.waitFor(() -> !player.songs.isEmpty());
        AppRunner.screenshot(player, new File("target/screens/music_player.png"));
        assertEquals(2, player.songs.size());

        Intent play = shadowOf(app).getNextStartedService();
        MusicService service = Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1).get();
        assertTrue(service.player.isPlaying());
        assertEquals(first.getAbsolutePath(), service.songs.get(service.songIndex));
        AppRunner.idle(2500);
        assertEquals(1, service.songIndex);
        assertEquals(second.getAbsolutePath(), service.songs.get(service.songIndex));
        assertTrue(service.player.isPlaying());

        // the pause key is left alone during a call, and works again once the call has ended
        Intent pauseKey = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        new MediaButtonReceiver().onReceive(app, pauseKey);
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        new MediaButtonReceiver().onReceive(app, pauseKey);
        assertEquals("com.ralnoro.zalvovex.iwawahome.musicplayer.action.PAUSE", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void folderWithoutSongsOpensTheEmptyPage() throws Exception {
        com.ralnoro.iwawahome2.beans.MediaBucket bucket = new com.ralnoro.iwawahome2.beans.MediaBucket(null, "1", "Empty", "Empty",
                new File(Environment.getExternalStorageDirectory(), "Empty").getAbsolutePath() + "/", "NORMAL", 1);
        Intent intent = ActivityRouter.createIntent(app, "music_player");
        intent.putExtra("music_bucket", bucket);
        Activity page = AppRunner.start(intent, 2000);
        assertTrue(page instanceof MusicEmptyActivity);
        assertEquals("Empty", ((com.ralnoro.iwawahome2.ui.TitleBar) page.findViewById(R.id.title_bar)).titleView.getText().toString());
    }
}
