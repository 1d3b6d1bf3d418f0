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
import com.ralnoro.zalvovex.iwawavideo.mvp.model.VideoModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.data.HomeDataStore;

/** Kids TV: the category screen, a playlist, the player and the recently watched list, against a local API. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidsTvTest {
    static final String PLAYLISTS = "{\"items\":[{\"id\":\"PL1\",\"snippet\":{\"title\":\"Animal songs\","
            + "\"thumbnails\":{\"medium\":{\"url\":\"%s/none.png\"}}},\"contentDetails\":{\"itemCount\":2}}]}";
    static final String VIDEOS = "{\"youtubeBean\":[{\"id\":\"v1\",\"url\":\"%1$s/none.png\",\"songName\":\"Cat song\","
            + "\"duration\":\"3:10\"},{\"id\":\"v2\",\"url\":\"%1$s/none.png\",\"songName\":\"Dog song\",\"duration\":\"2:05\"}],"
            + "\"playlistId\":\"PL1\",\"playlistName\":\"Animal songs\",\"playlistUrl\":\"\",\"playlistNums\":2}";
    HttpServer server;
    final ArrayList<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(exchange.getRequestURI().toString());
            }
            String body = path.endsWith("/playlists") ? String.format(PLAYLISTS, base)
                    : path.endsWith("/playlistItems") ? String.format(VIDEOS, base) : null;
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            if (body != null) exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        VideoModel.setBaseUrl(base + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        VideoModel.setBaseUrl("https://api.company.example/");
    }

    /** Lets the main looper and the request threads run until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier condition) {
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

    static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void kidPicksAPlaylistAndAVideo() throws Exception {
        CrashHandlerApplication app = (CrashHandlerApplication) RuntimeEnvironment.getApplication();
        HomeDataStore store = app.getDataManager();
        Kid kid = new Kid();
        kid.setName("Ann");
        String kidId = store.insertKid(kid);
        store.deleteSetting(kidId);

        ZalvoVexVideoActivity home = Robolectric.buildActivity(ZalvoVexVideoActivity.class,
                new Intent(app, ZalvoVexVideoActivity.class)).setup().get();
        RecyclerView grid = home.binding.getMRecyclerView();
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertTrue(requests.get(0).contains("category=shows"));
        assertEquals(View.VISIBLE, home.binding.getSwipeRefreshLayout().getVisibility());
        assertEquals(5, home.binding.getMTitleRecyclerView().getAdapter().getItemCount());
        AppRunner.screenshot(home, new File("target/screens/kids_tv.png"));

        tapRow(grid, 0);
        Intent toPlaylist = shadowOf(home).getNextStartedActivity();
        assertEquals(FolderVideoListActivity.class.getName(), toPlaylist.getComponent().getClassName());
        FolderVideoListActivity playlist = Robolectric.buildActivity(FolderVideoListActivity.class, toPlaylist).setup().get();
        assertEquals("Animal songs", playlist.binding.getMVideoListTitle().getText().toString());
        RecyclerView videos = playlist.binding.getMFolderRecyclerview();
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        AppRunner.screenshot(playlist, new File("target/screens/kids_tv_playlist.png"));

        tapRow(videos, 1);
        Intent toPlayer = shadowOf(playlist).getNextStartedActivity();
        assertEquals(YouTubePlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals(1, toPlayer.getIntExtra("youtube_playlist_position", -1));
        Activity player = AppRunner.start(toPlayer, 300);
        assertEquals("v2", ((com.google.android.youtube.player.YouTubePlayerView) player.findViewById(R.id.mYoutubePlayerView)).getVideoId());

        // the playlist now heads the kid's recently watched list
        ZalvoVexVideoRecentlyActivity recently = (ZalvoVexVideoRecentlyActivity) AppRunner.start(
                new Intent(app, ZalvoVexVideoRecentlyActivity.class), 300);
        RecyclerView recent = recently.binding.getMRecentlyRecyclerView();
        assertEquals(1, recent.getAdapter().getItemCount());
        recent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recent.layout(0, 0, 1080, 1920);
        assertEquals("Animal songs", ((TextView) recent.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_song_name)).getText().toString());
    }

    @Test
    public void unreachableApiShowsNoNetwork() {
        VideoModel.setBaseUrl("http://127.0.0.1:1/");
        ZalvoVexVideoActivity home = Robolectric.buildActivity(ZalvoVexVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZalvoVexVideoActivity.class)).setup().get();
        TextView message = home.binding.getMultipleStatusView().getMessageView();
        String noNetwork = home.getString(R.string.tv_status_no_network);
        waitFor(() -> message.getVisibility() == View.VISIBLE && noNetwork.equals(message.getText().toString()));
        assertEquals(View.GONE, home.binding.getSwipeRefreshLayout().getVisibility());
    }
}
