package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebIconDatabase;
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
import org.robolectric.annotation.Config;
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
@Config(shadows = KidBrowserTest.ShadowWebIconDatabase.class)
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

    /** Robolectric has no WebView provider behind the favicon database: one that keeps no icons. */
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
