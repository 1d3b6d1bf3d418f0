package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.apps.browser.BrowserActivity;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.realtime.events.WebsiteAddedEvent;
import com.ralnoro.zalvovex.iwawahome.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;

import app.config.xml.ZalvovexHomeApplication;
import app.data.HomeDataStore;
import app.data.KidAppDao;
import app.util2.AppUtils;

/**
 * The kid's browser opened from the kid home, with the web access mode and the site list that a
 * parent sets, written through the app's data store. Pages are *.localhost addresses: this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidBrowserTest {
    static final String BROWSER = "com.ralnoro.zalvovex.iwawahome/com.ralnoro.iwawahome2.apps.browser.BrowserActivity";
    static final String KIDS_SITE = "http://kids.localhost/";

    Kid kid;

    @Before
    public void setUp() {
        KidAppDao.instance = null;
        ZalvovexHomeApplication.pendingItems.clear();
        ZalvovexHomeApplication.sessionActive = false;
        CrashHandlerApplication.activities.clear();
        AppUtils.lastClickTime = 0;
    }

    static HomeDataStore store() {
        return ((CrashHandlerApplication) RuntimeEnvironment.getApplication()).getDataManager();
    }

    void allowSite(String name, String url) {
        WebsiteObject site = new WebsiteObject();
        site.setName(name);
        site.setUrl(url);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(store().insertWebsite(site));
        store().insertKidWebsites(kid.getId(), ids, "ENABLE");
    }

    BrowserActivity openFromHome(String mode, String site) throws Exception {
        kid = KidAllAppsActivityTest.kidWithApp(BROWSER, "Browser");
        store().setWebAccessMode(kid.getId(), mode);
        allowSite("Kids", site);
        KidHomePageActivity home = KidHomePageTest.openHome();
        KidHomePageTest.iconOf(home, BROWSER).performClick();
        BrowserActivity browser = (BrowserActivity) AppRunner.start(shadowOf(home).getNextStartedActivity(), 1000);
        AppRunner.screenshot(browser, new File("target/screens/browser_" + mode + ".png"));
        return browser;
    }

    /** Types the address and presses the keyboard's go key. */
    static void go(BrowserActivity browser, String url) {
        browser.urlInput.setText(url);
        browser.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        AppRunner.idle(100);
    }

    static String loaded(BrowserActivity browser) {
        return shadowOf(browser.mainWebView).getLastLoadedUrl();
    }

    /**
     * The text of the dialog the browser last asked for. Robolectric's showDialog calls only
     * onCreateDialog(int), so the browser's onCreateDialog(int, Bundle) is called here.
     */
    static String refusal(BrowserActivity browser) {
        Dialog dialog = browser.onCreateDialog(shadowOf(browser).getLastShownDialogId(), null);
        return ((TextView) dialog.findViewById(R.id.confirm_text)).getText().toString();
    }

    @Test
    public void listModeAllowsListedSiteAndRefusesAnother() throws Exception {
        BrowserActivity browser = openFromHome("LIMIT", KIDS_SITE);
        assertEquals(1, browser.whiteListGrid.getAdapter().getCount());
        browser.whiteListGrid.performItemClick(null, 0, 0);
        assertEquals(KIDS_SITE, loaded(browser));
        assertEquals(View.VISIBLE, browser.webPageContainer.getVisibility());

        go(browser, "kids.localhost/games");
        assertEquals("http://kids.localhost/games", loaded(browser));
        go(browser, "http://other.localhost/");
        assertEquals("http://kids.localhost/games", loaded(browser));
        assertEquals(browser.getString(R.string.disallowed), refusal(browser));
    }

    @Test
    public void listEntryMatchesSubdomainsAndPathPrefixOnly() throws Exception {
        BrowserActivity browser = openFromHome("LIMIT", "http://www.kids.localhost/games");
        assertTrue(browser.shouldLoadUrl("https://kids.localhost/games/7?level=2"));
        assertTrue(browser.shouldLoadUrl("http://play.kids.localhost/games"));
        assertFalse(browser.shouldLoadUrl("http://kids.localhost/gamesroom"));
        assertFalse(browser.shouldLoadUrl("http://kids.localhost/"));
        assertFalse(browser.shouldLoadUrl("http://notkids.localhost/games"));
        assertFalse(browser.shouldLoadUrl("http://evil.localhost/?kids.localhost/games"));
        assertFalse(browser.shouldLoadUrl("http://kids.localhost.evil.localhost/games"));
    }

    @Test
    public void noneModeShowsBlockedImageAndRefusesEveryUrl() throws Exception {
        BrowserActivity browser = openFromHome("FORBID", KIDS_SITE);
        assertEquals(View.VISIBLE, browser.forbidView.getVisibility());
        assertEquals(View.GONE, browser.whiteListGrid.getVisibility());
        go(browser, KIDS_SITE);
        assertNull(loaded(browser));
        assertEquals(browser.getString(R.string.not_allow_internet), refusal(browser));
    }

    @Test
    public void fullModeAllowsAnySite() throws Exception {
        BrowserActivity browser = openFromHome("FULL", KIDS_SITE);
        go(browser, "other.localhost/page");
        assertEquals("http://other.localhost/page", loaded(browser));
    }

    @Test
    public void websiteEventReloadsTheHomePage() throws Exception {
        BrowserActivity browser = openFromHome("LIMIT", KIDS_SITE);
        allowSite("More", "http://more.localhost/");
        EventBus.getDefault().post(new WebsiteAddedEvent());
        AppRunner.idle(1000);
        assertEquals(2, browser.whiteListGrid.getAdapter().getCount());
        go(browser, "more.localhost/");
        assertEquals("http://more.localhost/", loaded(browser));
    }

    @Test
    public void visitedAndListedUrlsAreSuggested() throws Exception {
        BrowserActivity browser = openFromHome("LIMIT", KIDS_SITE);
        // the page loads and finishes as a real one would
        shadowOf(browser.mainWebView).performSuccessfulPageLoadClientCallbacks();
        go(browser, "kids.localhost/story");
        browser.finish();

        BrowserActivity again = (BrowserActivity) AppRunner.start(
                new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class), 1000);
        again.urlInput.setText("kids");
        AppRunner.idle(500);
        assertEquals(2, again.suggestionAdapter.getCount());
        again.urlInput.setText("story");
        AppRunner.idle(500);
        assertEquals(1, again.suggestionAdapter.getCount());
        assertEquals("http://kids.localhost/story", again.suggestionAdapter.getItem(0));
    }

    static void click(BrowserActivity browser, int id) {
        browser.lastClickTime = 0;
        browser.findViewById(id).performClick();
    }

    @Test
    public void barButtonsGoBackHomeAndClose() throws Exception {
        BrowserActivity browser = openFromHome("LIMIT", KIDS_SITE);
        browser.whiteListGrid.performItemClick(null, 0, 0);
        click(browser, R.id.iv_backward);
        // no earlier page: back shows the home page
        assertEquals(View.VISIBLE, browser.mainPage.getVisibility());
        assertEquals(View.GONE, browser.webPageContainer.getVisibility());
        go(browser, KIDS_SITE + "page");
        click(browser, R.id.iv_home);
        assertEquals(View.VISIBLE, browser.mainPage.getVisibility());
        assertEquals("", browser.urlInput.getText().toString());
        click(browser, R.id.iv_close);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void popUpWindowAndFullScreenVideo() throws Exception {
        BrowserActivity browser = openFromHome("LIMIT", KIDS_SITE);
        WebView main = browser.mainWebView;
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = main.new WebViewTransport();
        assertTrue(browser.chromeClient.onCreateWindow(main, true, true, message));
        assertEquals(View.VISIBLE, browser.subWindowView.getVisibility());
        assertEquals(browser.subWebView, ((WebView.WebViewTransport) message.obj).getWebView());
        // the pop-up's pages follow the same list
        assertTrue(browser.subPageClient.shouldOverrideUrlLoading(browser.subWebView, "http://other.localhost/"));
        assertFalse(browser.subPageClient.shouldOverrideUrlLoading(browser.subWebView, KIDS_SITE + "popup"));
        browser.findViewById(R.id.subwindow_close).performClick();
        assertEquals(View.GONE, browser.subWindowView.getVisibility());
        assertEquals(0, browser.innerContainer.getChildCount());

        View video = new View(browser);
        boolean[] hidden = {false};
        browser.chromeClient.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.INVISIBLE, browser.normalView.getVisibility());
        assertEquals(browser.getWindow().getDecorView(), ((View) video.getParent()).getParent());
        browser.chromeClient.onHideCustomView();
        assertEquals(View.VISIBLE, browser.normalView.getVisibility());
        assertTrue(hidden[0]);
    }

    /** Robolectric has no WebView provider behind the favicon database: one that keeps no icons (robolectric.properties). */
    @Implements(WebIconDatabase.class)
    public static class ShadowWebIconDatabase {
        @Implementation
        protected static WebIconDatabase getInstance() {
            return new WebIconDatabase() {
                public void open(String path) { }
                public void close() { }
                public void removeAllIcons() { }
                public void requestIconForPageUrl(String url, IconListener listener) { }
                public void bulkRequestIconForPageUrl(ContentResolver resolver, String where, IconListener listener) { }
                public void retainIconForPageUrl(String url) { }
                public void releaseIconForPageUrl(String url) { }
            };
        }
    }
}
