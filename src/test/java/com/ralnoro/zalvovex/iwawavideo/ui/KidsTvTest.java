package com.ralnoro.zalvovex.iwawavideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawavideo.mvp.model.bean.YoutubePlayListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import app.data.HomeDataStore;

/** Kids TV: the category screen, a playlist, the player and the recently watched list, read from the API server (stubs/apiserver). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidsTvTest {
    @Before
    public void setUp() throws Exception {
        ApiServer.start();
    }

    /** Lets the main looper and the request threads run until the condition holds (5 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppRunner.idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    static void tapRow(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String title(RecyclerView list, int position) {
        layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_song_name)).getText().toString();
    }

    @Test
    public void kidPicksAPlaylistAndAVideo() throws Exception {
        CrashHandlerApplication app = (CrashHandlerApplication) RuntimeEnvironment.getApplication();
        HomeDataStore store = app.getDataManager();
        Kid kid = new Kid();
        kid.setName("Ann");
        String kidId = store.insertKid(kid);
        store.setActiveKid(kidId);

        ZalvoVexVideoActivity home = Robolectric.buildActivity(ZalvoVexVideoActivity.class,
                new Intent(app, ZalvoVexVideoActivity.class)).setup().get();
        RecyclerView grid = home.binding.getMRecyclerView();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, home.binding.getSwipeRefreshLayout().getVisibility());
        RecyclerView categories = home.binding.getMTitleRecyclerView();
        assertEquals(5, categories.getAdapter().getItemCount());
        // another category gives its own playlists
        tapRow(categories, 2);
        waitFor(() -> "Bedtime lullabies".equals(title(grid, 1)));
        assertEquals("Animal songs", title(grid, 0));
        AppRunner.screenshot(home, new File("target/screens/kids_tv.png"));

        tapRow(grid, 0);
        Intent toPlaylist = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderVideoListActivity.class.getName(), toPlaylist.getComponent().getClassName());
        FolderVideoListActivity playlist = Robolectric.buildActivity(FolderVideoListActivity.class, toPlaylist).setup().get();
        assertEquals("Animal songs", playlist.binding.getMVideoListTitle().getText().toString());
        RecyclerView videos = playlist.binding.getMFolderRecyclerview();
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 3);
        AppRunner.screenshot(playlist, new File("target/screens/kids_tv_playlist.png"));

        tapRow(videos, 1);
        Intent toPlayer = shadowOf(playlist).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals(1, toPlayer.getIntExtra("youtube_playlist_position", -1));
        Activity player = AppRunner.start(toPlayer, 300);
        assertEquals("PLmusic1-02", ((com.google.android.youtube.player.YouTubePlayerView) player.findViewById(R.id.mYoutubePlayerView)).getVideoId());

        // the playlist now heads the kid's recently watched list
        ZalvoVexVideoRecentlyActivity recently = (ZalvoVexVideoRecentlyActivity) AppRunner.start(
                new Intent(app, ZalvoVexVideoRecentlyActivity.class), 300);
        RecyclerView recent = recently.binding.getMRecentlyRecyclerView();
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals("Animal songs", title(recent, 0));
    }

    /** A playlist longer than a page: reaching its last shown video loads the next page. */
    @Test
    public void playlistPages() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolderVideoListActivity.class);
        intent.putExtra("youtube_playlist", new YoutubePlayListBean(new java.util.ArrayList<>(), "PLshows1",
                "Farm friends", "", 10, null));
        FolderVideoListActivity playlist = Robolectric.buildActivity(FolderVideoListActivity.class, intent).setup().get();
        RecyclerView videos = playlist.binding.getMFolderRecyclerview();
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 8);
        videos.scrollToPosition(7);
        layout(videos);
        waitFor(() -> videos.getAdapter().getItemCount() == 10);
    }

    @Test
    public void serverDownShowsNoNetwork() {
        ApiServer.stop();
        ZalvoVexVideoActivity home = Robolectric.buildActivity(ZalvoVexVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZalvoVexVideoActivity.class)).setup().get();
        TextView message = home.binding.getMultipleStatusView().getMessageView();
        String noNetwork = home.getString(R.string.tv_status_no_network);
        waitFor(() -> message.getVisibility() == View.VISIBLE && noNetwork.equals(message.getText().toString()));
        assertEquals(View.GONE, home.binding.getSwipeRefreshLayout().getVisibility());
    }
}
