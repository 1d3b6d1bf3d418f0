package com.ralnoro.iwawahome2.ui;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The app center's pages stay in its WebView; a link to an .apk is downloaded for installing. */
public class AppCenterWebClient extends WebViewClient {
    private final Activity activity;

    public AppCenterWebClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.endsWith(".apk") && activity instanceof KidAppsActivity) {
            ((KidAppsActivity) activity).appHelper.download(url);
            return true;
        }
        view.loadUrl(url);
        return true;
    }
}
