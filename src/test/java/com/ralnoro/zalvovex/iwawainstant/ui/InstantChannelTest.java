package com.ralnoro.zalvovex.iwawainstant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.Parent;
import com.ralnoro.iwawahome2.ui.BillingActivity;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawainstant.game.ui.GameLaunchUI;
import com.ralnoro.zalvovex.iwawainstant.game.ui.GamePlayerActivity;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.IwiJsBridge;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.data.HomeDataStore;
import app.util2.AppUtils;
import core.LocalCache;
import events.InstantRecentlyEvent;

/** The instant-game channel screens: a category's games, the upsell, a game's launch and the recent list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstantChannelTest {
    static final String GAMES = "{\"items\":["
            + "{\"packageName\":\"com.example.free\",\"title\":\"Free game\",\"screenOrientation\":\"landscape\",\"accountAuth\":\"BASIC\"},"
            + "{\"packageName\":\"com.example.senior\",\"title\":\"Senior game\",\"screenOrientation\":\"portrait\",\"accountAuth\":\"PREMIUM\"}],"
            + "\"pagination\":{}}";
    HomeDataStore store;

    @Before
    public void setUp() {
        store = ((CrashHandlerApplication) RuntimeEnvironment.getApplication()).getDataManager();
        Kid kid = new Kid();
        kid.setName("Ann");
        store.setActiveKid(store.insertKid(kid));
        store.insertParent(new Parent());
        store.setParentPassword("1234");
    }

    /** A category opened from channel 1's page, with its list already cached and complete: no request, its games on the grid. */
    static ZalvoVexInstantChannelCategoryActivity openCachedCategory() throws Exception {
        LocalCache cache = LocalCache.getInstance(RuntimeEnvironment.getApplication());
        cache.put("list1en-US", GAMES);
        cache.put("next_load_enablelist1en-US", "done");
        apiserver.ApiServer.start();
        ZalvoVexInstantChannel01Activity channel = Robolectric.buildActivity(ZalvoVexInstantChannel01Activity.class).setup().get();
        channel.openCategory(new com.google.gson.Gson().fromJson("{\"id\":\"list1\"}",
                com.ralnoro.zalvovex.iwawainstant.bean.ApplistBean.class));
        ZalvoVexInstantChannelCategoryActivity category = Robolectric.buildActivity(
                ZalvoVexInstantChannelCategoryActivity.class, shadowOf(channel).getNextStartedActivity()).setup().get();
        AppRunner.idle(300);
        return category;
    }

    @Test
    public void channelPageListsItsCategoriesFromTheServerAndACategoryPages() throws Exception {
        apiserver.ApiServer.start();
        app.net.ApiClient.instance = null;
        // as the kid home opens it: the tile's name comes along
        ZalvoVexInstantChannel01Activity channel = Robolectric.buildActivity(ZalvoVexInstantChannel01Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZalvoVexInstantChannel01Activity.class)
                        .putExtra("app_name", "Game channel 1")).setup().get();
        assertEquals("Game channel 1", channel.titleBar.titleView.getText().toString());
        android.view.ViewGroup sections = channel.findViewById(R.id.ll_channel_sections);
        waitFor(() -> sections.getChildCount() == 4);
        // the header picture, then Puzzles, Animals, Letters and numbers
        assertEquals(4, sections.getChildCount());
        assertEquals("Puzzles", ((TextView) sections.getChildAt(1).findViewById(R.id.tv_section_title)).getText().toString());
        AppRunner.screenshot(channel, new File("target/screens/instant_channel.png"));

        sections.getChildAt(1).findViewById(R.id.tv_section_more).performClick();
        Intent more = shadowOf(channel).getNextStartedActivity();
        assertEquals("puzzles", more.getStringExtra("iwawainstantchanne_app_list_id"));
        ZalvoVexInstantChannelCategoryActivity category = Robolectric.buildActivity(
                ZalvoVexInstantChannelCategoryActivity.class, more).setup().get();
        // 30 games: a page of 24, then the footer, once in view, asks for the last 6 and tells the list's end
        waitFor(() -> category.applistAdapter.data.size() >= 24);
        category.recyclerView.scrollToPosition(category.applistAdapter.getItemCount() - 1);
        waitFor(() -> category.applistAdapter.data.size() == 30);
        assertEquals(30, category.applistAdapter.data.size());
        assertEquals(2, category.pageNumber);
        category.recyclerView.scrollToPosition(category.applistAdapter.getItemCount() - 1);
        AppRunner.idle(100);
        assertEquals(category.getString(R.string.load_more_end), ((TextView) category.recyclerView
                .findViewHolderForAdapterPosition(30).itemView).getText().toString());
    }

    /** Lets the main looper and the request threads run until the condition holds (5 s at most). */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppRunner.idle(100);
            Thread.sleep(50);
        }
    }

    static View tapGame(RecyclerView list, int position) {
        AppRunner.idle(100);
        View game = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_game);
        game.performClick();
        return game;
    }

    @Test
    public void seniorGameShowsTheUpsellWhoseSubscribeAsksTheParentThenOpensBilling() throws Exception {
        ZalvoVexInstantChannelCategoryActivity category = openCachedCategory();
        assertEquals(2, category.applistAdapter.data.size());
        tapGame(category.recyclerView, 1);
        assertEquals(View.VISIBLE, category.findViewById(R.id.senior_account_layout).getVisibility());
        assertNull(shadowOf(category).getNextStartedActivity());
        // no ad ever loads, so the video button waits
        assertEquals(category.getString(R.string.prem_dlg_btn_wait_ad_video),
                ((TextView) category.findViewById(R.id.tv_watch_txt)).getText().toString());
        AppRunner.idle(100);
        AppRunner.screenshot(category, new File("target/screens/instant_upsell.png"));

        category.findViewById(R.id.ll_subscribe).performClick();
        assertEquals(View.GONE, category.findViewById(R.id.senior_account_layout).getVisibility());
        assertTrue(category.numberLoginLayout.isLoginShowing());
        for (char key : "1234".toCharArray()) {
            category.numberLoginLayout.onKey(key);
        }
        category.findViewById(R.id.mbtn_ok).performClick();
        AppRunner.idle(1000);
        assertEquals(BillingActivity.class.getName(),
                shadowOf(category).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allowedGameIsFetchedFromTheServerInstalledAndReachesTheGamePlayer() throws Exception {
        apiserver.ApiServer.start();
        // Android creates the download library's provider as the app starts; Robolectric on request
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        // free space where the package is downloaded
        org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1000, 1000, 1000);
        Intent open = new Intent(Intent.ACTION_VIEW,
                launch.LaunchUriBuilder.build("com.example.instant.puzzles1", "en", "landscape"));
        // the tap's launch URI opens the launch screen
        assertEquals(GameLaunchUI.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(open, 0).activityInfo.name);
        GameLaunchUI ui = Robolectric.buildActivity(GameLaunchUI.class, open).setup().get();
        // game info, package download and install, then the launch screen's pause before the player
        waitFor(() -> shadowOf(ui).peekNextStartedActivity() != null);
        Intent player = shadowOf(ui).getNextStartedActivity();
        assertEquals(GamePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Shape sorter", ui.nameView.getText().toString());
        assertTrue(new File(AppUtils.getAppsDirFile(ui, "com.example.instant.puzzles1"), "Mainframe.json").isFile());

        Robolectric.buildActivity(GamePlayerActivity.class, player).setup();
        assertTrue(IwiJsBridge.call("getInstantInfo", "{}").contains("com.example.instant.puzzles1"));
        // the game asks for its subpackage: fetched from the server and installed in the game's folder
        org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated.clear();
        IwiJsBridge.call("subpackage.loadSubpackage", "{\"name\":\"level2\",\"success\":\"cb1\"}");
        File level2 = new File(AppUtils.getAppsDirFile(ui, "com.example.instant.puzzles1"), "level2/subpackage.json");
        waitFor(level2::isFile);
        AppRunner.idle(100);
        assertTrue(org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evaluated.toString().contains("invokeCallback(\"cb1\",\"success\""));
    }

    @Test
    public void allowedGameOpensItsLaunchUriAndIsRecordedAsRecent() throws Exception {
        ZalvoVexInstantChannelCategoryActivity category = openCachedCategory();
        tapGame(category.recyclerView, 0);
        Intent launch = shadowOf(category).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertEquals("/instant/startapp/com.example.free", launch.getData().getPath());
        assertEquals("landscape", launch.getData().getQueryParameter("orientation"));

        // the game starts: the screen that opened it records it for the active kid
        EventBus.getDefault().post(new InstantRecentlyEvent());
        Intent recentIntent = new Intent(category, ZalvoVexInstantChannelRecentlyActivity.class)
                .putExtra("iwawainstantchanne_title_bg", R.color.iwawainstantchannel01_title_bg)
                .putExtra("iwawainstantchanne_channel_id", "248100000000001111");
        ZalvoVexInstantChannelRecentlyActivity recent = Robolectric.buildActivity(
                ZalvoVexInstantChannelRecentlyActivity.class, recentIntent).setup().get();
        assertEquals(1, recent.adapter.data.size());

        // another game started meanwhile reaches the open recent list through its event
        category.app = (com.ralnoro.zalvovex.iwawainstant.bean.AppBean) category.applistAdapter.data.get(1);
        EventBus.getDefault().post(new InstantRecentlyEvent());
        AppRunner.idle(100);
        assertEquals(2, recent.adapter.data.size());
    }
}
