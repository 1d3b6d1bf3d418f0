/*
 * Shows a web-based app center in a WebView and passes finished APK downloads to the system
 * installer. onCreate sets the layout and gets the DownloadManager. It then builds the WebView,
 * whose lang parameter comes from the parent's stored language or else the device locale, may
 * start a background sync thread, and registers a receiver for download-complete broadcasts. The
 * receiver looks up each finished download through the DownloadManager field set in onCreate, so
 * that field must be assigned before registration. onStart and onStop open and close a timed
 * analytics event, and Back routes to the kid login page instead of finishing.
 */
package com.ralnoro.iwawahome2.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.ralnoro.common.FeatureCheck;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Parent;
import com.ralnoro.iwawahome2.utils.AppDownloadHelper;

import app.config.xml.ActivityRouter;
import app.config.xml.DatabaseQueries;

import java.io.File;
import java.util.Locale;

public class KidAppsActivity extends BaseActivity{

    private static final String TAG = KidAppsActivity.class.getSimpleName();
    private WebView webView;
    AppDownloadHelper appHelper;
    DownloadManager downloadManager;
    private TitleBar titleBar;
    /**
     * Handles every system download-complete broadcast, not only downloads started from this
     * screen. It queries the download by id and launches an install prompt only when the status is
     * successful and the local file name ends in ".apk".
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // downloadManager is assigned in onCreate before this receiver is registered, so
                // it is set by the time a broadcast arrives.
                Cursor c = downloadManager.query(query);
                if (c != null) {
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            // COLUMN_LOCAL_FILENAME holds a filesystem path, which is wrapped in a
                            // file Uri below.
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            if (uriString.endsWith(".apk")) {
                                Uri uri = Uri.fromFile(new File(uriString));
                                // The package-archive MIME type routes this view intent to the
                                // system package installer. NEW_TASK is set because the start
                                // comes from a receiver callback.
                                Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .setDataAndType(uri, "application/vnd.android.package-archive");
                                startActivity(promptInstall);
                            }

                        }

                    }
                }
                // The close sits outside the moveToFirst branch, so the cursor is released even
                // when the id matched no row.
                if (c != null) {
                    c.close();
                }
            }
        }
    };

    /**
     * Looks up the title bar and WebView in the layout set by onCreate, so it must run after
     * setContentView. It loads the app-center page with a language value and then configures the
     * WebView settings.
     */
    @SuppressLint("NewApi")
    private void setupWebView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(0);
        webView = findViewById(R.id.wv_apps);
        webView.setWebViewClient(new AppCenterWebClient(this));
        String lang = getAppSettings().getLanguage();
        // A null or "AUTO" stored language falls back to the device locale joined as
        // language_country; for example, English in the United States gives "en_US".
        if (lang == null || lang.equals("AUTO")) {
            Locale locale = Locale.getDefault();
            lang = new StringBuilder(String.valueOf(locale.getLanguage())).append("_").append(locale.getCountry()).toString();
        }
        String url = "https://kidsapps.example/launcher/appcenter?lang=" + lang;

        webView.loadUrl(url);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setMapTrackballToArrowKeys(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setNeedInitialFocus(false);

        settings.setSupportMultipleWindows(false);
        // API-level checks let older devices skip setters that their WebView does not have.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setEnableSmoothTransition(true);
            settings.setAllowContentAccess(false);
        }
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
        }
        settings.setLightTouchEnabled(false);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.valueOf("MEDIUM"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
            settings.setAllowContentAccess(true);
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Below API 14 the older text-size enum is used; from API 14 on, a text zoom of 100 keeps
        // text at its unscaled size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.setTextSize(WebSettings.TextSize.NORMAL);
        } else {
            settings.setTextZoom(100);
        }
        settings.setPluginState(WebSettings.PluginState.ON);

        // Render priority is set only below API 18. A SecurityException from it is swallowed so
        // the rest of the setup still runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            } catch (SecurityException e) {
                // ignore
            }
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A wide viewport together with overview mode lays the page out at its declared width and
        // opens it zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_apps);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        appHelper = new AppDownloadHelper(this);
        setupWebView();

        // The sync thread gets the application context rather than this activity.
        if (FeatureCheck.isAvailable(getApplicationContext())) {
            SyncThread sync = new SyncThread(getApplicationContext());
            sync.start();
        }

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Passing true makes this a timed event; onStop ends it by the same name, so the two
        // strings must match.
        FlurryAgent.logEvent("On kid apps", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        FlurryAgent.endTimedEvent("On kid apps");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default Back behavior and does not call super. The activity is not
        // finished; the page named "kid_login_page" is started through ActivityRouter.
        goToPage("kid_login_page");
    }

    /** The parent's settings; the language is the one the configuration gave the parent. */
    private Parent getAppSettings() {
        // Only the language is filled in; every other Parent field keeps its default. The value is
        // read from the "language" column of the "parent" table.
        Parent parent = new Parent();
        parent.setLanguage(DatabaseQueries.queryString(getDataManager().parentDao.dbHelper.getReadableDatabase(),
                "parent", "language", null, new String[]{"language"}, null));
        return parent;
    }

    private void goToPage(String page) {
        // The page name is turned into an Intent by ActivityRouter.createIntent. finish() is not
        // called, so the current activity stays on the back stack.
        startActivity(ActivityRouter.createIntent(this, page));
    }
}
