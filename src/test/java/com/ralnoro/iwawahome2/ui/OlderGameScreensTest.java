package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.zalvovex.babycenter.ui.BabyCenterActivity;
import com.ralnoro.zalvovex.babycenter.ui.BabyCenterAllAppActivity;
import com.ralnoro.zalvovex.babycenter.ui.BabyCenterDetailedActivity;
import com.ralnoro.zalvovex.iwawagames.game.GameScanService;
import com.ralnoro.zalvovex.iwawagames.ui.GamePlayerActivity;
import com.ralnoro.zalvovex.iwawagames.ui.ZalvoVexGameActivity;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawavideo.ui.KidsTvTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import apiserver.ApiServer;

/** The older app center and game screens, each started directly (nothing in the app starts them now). */
@RunWith(RobolectricTestRunner.class)
public class OlderGameScreensTest {

    @Test
    public void kidAppsOpensTheAppCenterAndBackGoesToTheKidLogin() {
        KidAppsActivity page = Robolectric.buildActivity(KidAppsActivity.class).setup().get();
        WebView web = page.findViewById(R.id.wv_apps);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://kidsapps.example/launcher/appcenter?lang="));
        page.onBackPressed();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(KidLoginPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gameScreenStarts() {
        com.ralnoro.zalvovex.iwawagames.ui.ZalvoVexGameActivity games = Robolectric.buildActivity(
                com.ralnoro.zalvovex.iwawagames.ui.ZalvoVexGameActivity.class).setup().get();
        com.ralnoro.iwawahome2.AppRunner.idle(500);
        assertTrue(!games.isFinishing());
    }

    @Test
    public void babyCenterShowsTheServedNewestGamesAndOpensAllGames() throws Exception {
        ApiServer.start();
        BabyCenterActivity home = Robolectric.buildActivity(BabyCenterActivity.class).setup().get();
        KidsTvTest.waitFor(() -> home.getNewAppInfos() != null);
        // the newest first; the game that needs a newer system than this one is not served
        assertEquals("Farm Jigsaw", home.getNewAppInfos().get(0).getName());
        assertEquals(6, home.getNewAppInfos().size());
        assertEquals(3, home.getRecommendedInfos().size());
        home.findViewById(R.id.iv_game_all_app).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        BabyCenterAllAppActivity all = Robolectric.buildActivity(BabyCenterAllAppActivity.class, next).setup().get();
        RecyclerView list = all.findViewById(R.id.rv_game_all_app);
        KidsTvTest.waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void babyCenterCategoryOpensItsGames() throws Exception {
        ApiServer.start();
        BabyCenterActivity home = Robolectric.buildActivity(BabyCenterActivity.class).setup().get();
        com.ralnoro.iwawahome2.AppRunner.idle(200);
        home.findViewById(R.id.iv_game_category).performClick();
        RecyclerView categories = home.findViewById(R.id.rv_list);
        KidsTvTest.waitFor(() -> categories.getAdapter().getItemCount() == 4);
        KidsTvTest.layout(categories);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        BabyCenterDetailedActivity learning = Robolectric.buildActivity(BabyCenterDetailedActivity.class, next).setup().get();
        assertEquals("Learning", ((TextView) learning.findViewById(R.id.btn_game_detailed_back)).getText().toString());
        assertEquals(2, ((RecyclerView) learning.findViewById(R.id.rv_game_detailed)).getAdapter().getItemCount());
    }

    @Test
    public void aTappedBabyCenterGameIsDownloadedInstalledAndPlayed() throws Exception {
        ApiServer.start();
        BabyCenterActivity home = Robolectric.buildActivity(BabyCenterActivity.class).setup().get();
        // the scanner service the screen starts, running as on a device
        ServiceController<GameScanService> scanner = Robolectric.buildService(GameScanService.class).create();
        home.findViewById(R.id.iv_game_category).performClick();
        RecyclerView categories = home.findViewById(R.id.rv_list);
        KidsTvTest.waitFor(() -> categories.getAdapter().getItemCount() == 4);
        KidsTvTest.layout(categories);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        BabyCenterDetailedActivity learning = Robolectric.buildActivity(BabyCenterDetailedActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView games = learning.findViewById(R.id.rv_game_detailed);
        KidsTvTest.layout(games);
        games.findViewHolderForAdapterPosition(0).itemView.performClick();
        KidsTvTest.waitFor(() -> GameScanService.getGameManager(learning).getGameInfo("com.kidsgames.abc") != null);
        com.ralnoro.iwawahome2.AppRunner.idle(200);
        assertEquals(null, shadowOf(learning).getNextStartedActivity());
        KidsTvTest.layout(games);
        games.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(learning).getNextStartedActivity();
        assertEquals("senca.iwawahome.iwawagames.intent.action.PLAY_GAME_EMBED", play.getAction());
        GamePlayerActivity player = Robolectric.buildActivity(GamePlayerActivity.class, play).setup().get();
        String shown = ((TextView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.startsWith("ABC Train\n"));
        // the games page lists the installed game, before its list is served, with the package's icon
        ZalvoVexGameActivity page = Robolectric.buildActivity(ZalvoVexGameActivity.class).setup().get();
        GridView grid = page.findViewById(R.id.grdv_games);
        View item = grid.getAdapter().getView(0, null, grid);
        assertEquals("ABC Train", ((TextView) item.findViewById(R.id.txt_name)).getText().toString());
        String icon = GameScanService.getGameManager(page).getGameInfo("com.kidsgames.abc").getIconPathForDensity("xhdpi");
        assertTrue(icon, icon != null && new File(icon).isFile());
        scanner.destroy();
    }
}
