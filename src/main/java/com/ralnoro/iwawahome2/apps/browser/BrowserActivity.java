/*
 * Runs a browser screen that restricts a kid's browsing. A home page shows a grid of allowed
 * websites, and a web page area holds a main WebView plus at most one sub WebView for windows that
 * pages open. Both loadUrl and shouldOverrideUrlLoading go through shouldLoadUrl, which applies
 * the kid's access mode (full, forbid or whitelist) against the loaded website list and shows a
 * refusal dialog. The loader's result fills the grid and, through messageHandler, the address
 * bar's autocomplete list, merged with suggestionMap keys. Between onStart and onStop, EventBus
 * events restart that loader. The clients, the click handler and goBack share windowState,
 * loadState, homeMode and clearHistoryOnFinish to decide what each button does.
 */
package com.ralnoro.iwawahome2.apps.browser;

import task.DelayedStartTask;
import callbacks.SubWindowCloseListener;
import callbacks.SuggestionClickListener;
import callbacks.UrlEditorActionListener;
import callbacks.WhiteListClickListener;

import dialogs.ConfirmDialog;


import app.config.xml.FaviconUtils;
import app.config.xml.FilterableArrayAdapter;
import app.config.xml.UrlNormalizer;
import app.config.xml.WebsiteListLoader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.UrlSuggestion;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.enums.WebAccessMode;
import com.ralnoro.iwawahome2.realtime.events.KidWebsitesSyncedEvent;
import com.ralnoro.iwawahome2.realtime.events.WebsiteAddedEvent;
import com.ralnoro.iwawahome2.realtime.events.WebsiteDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.WebsiteModifiedEvent;
import com.ralnoro.iwawahome2.ui.ConfirmLayout;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the toolbar buttons and as the callbacks for loader 0, which
 * delivers the website list for kidId and accessMode.
 */
public class BrowserActivity extends HomeBaseActivity2 implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<WebsiteObject>>{

	public static final int DEFAULT_VALUE = 0;

	private static final String TAG = "BrowserActivity";
	/**
	 * Message codes for messageHandler. MSG_WEBSITE_READY is posted by onLoadFinished once the
	 * website list arrives.
	 */
	private static final int MSG_WEBSITE_READY = 1;
	private static final int MSG_SUGGESTION_READY = 2;
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog. The first refuses a URL that is
	 * not on the whitelist; the second refuses every URL in forbid mode.
	 */
	private static final int DIALOG_PROMPT_WEBSITE = 1;
	private static final int DIALOG_PROMPT_FORBID = 2;

	/**
	 * WINDOW_STATE_HOME means the grid page is visible. WINDOW_STATE_WEB_PAGE means
	 * webPageContainer is visible instead.
	 */
	private static final int WINDOW_STATE_HOME = 0;
	private static final int WINDOW_STATE_WEB_PAGE = 1;

	/**
	 * Flipped by onPageStarted and onPageFinished. The refresh button uses it to choose between
	 * reload and stop.
	 */
	private static final int LOAD_STATE_STOPPED = 0;
	private static final int LOAD_STATE_LOADING = 1;

	public int windowState = WINDOW_STATE_HOME;
	public int loadState = LOAD_STATE_STOPPED;
	/**
	 * The two flags let whichever handler message arrives second append the suggestions, so the
	 * merged list is built once both sources are present, in either order.
	 */
	public boolean websitesLoaded = false;
	public boolean suggestionsLoaded = false;
	/**
	 * One-shot flag set by loadUrl when a load starts from home. The first finished page then
	 * drops its back history, so goBack from it returns to home.
	 */
	public boolean clearHistoryOnFinish = false;
	/**
	 * True after a load started from home is stopped with the refresh button. The finished page
	 * keeps no history, keeps the default favicon and stays hidden behind home. loadUrl from home
	 * resets it.
	 */
	public boolean homeMode = false;
	/**
	 * Records where subWebView was attached: the innerContainer overlay, or webPageContainer in
	 * place of mainWebView. This tells dismissSubWindow which parent to remove it from, and tells
	 * refresh which view to target.
	 */
	public boolean subWindowIsDialog;

	public String accessMode;
	public String kidId;
	public List<WebsiteObject> websites;
	/**
	 * Last URL that shouldLoadUrl allowed. Confirming the whitelist dialog on a web page puts it
	 * back into the address bar.
	 */
	public String lastUrl = "";

	public FilterableArrayAdapter<String> suggestionAdapter;
	public WebsiteListAdapter  whiteListAdapter;
	public ImageView refreshButton;
	public AutoCompleteTextView urlInput;
	public WebView mainWebView;
	public ViewGroup mainPage;
	public ViewGroup webPageContainer;
	public ViewGroup normalView;
	public ProgressBar progressBar;
	public ProgressBar loadingBar;
	public GridView whiteListGrid;
	public ImageView forbidView;
	public int columnCount;
	public ImageView faviconView;
	public WebView subWebView;
	public View subWindowView;
	public ViewGroup innerContainer;
	/**
	 * Its keys are what showSuggestions appends to the address bar adapter.
	 */
	public HashMap<String, UrlSuggestion> suggestionMap;
	/**
	 * Favicon files already on disk, listed at startup. IconSaveThread skips these paths and adds
	 * each file it writes, under this list's lock.
	 */
	public ArrayList<String> savedIconPaths;
	/**
	 * When true, the next non-null icon is written to disk once. Any icon callback clears it.
	 */
	public boolean faviconPending = false;
	public final HashMap<String, String> pendingHeaders = new HashMap<>();
	/**
	 * Backing list of suggestionAdapter. It is emptied before each rebuild.
	 */
	public ArrayList<String> suggestionUrls;
	public CookieManager cookieManager;

	/**
	 * Created with the constructing thread's Looper, which for an activity is the main thread, so
	 * adapter changes happen on the UI thread.
	 */
	public final Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WEBSITE_READY:
					// Both the shown list and the filter's originalValues copy are emptied under
					// the adapter's lock. This keeps URLs from an earlier load out of both before
					// the new list is added.
					synchronized (suggestionAdapter.lock) {
						suggestionUrls.clear();
						if (suggestionAdapter.originalValues != null) {
							suggestionAdapter.originalValues.clear();
						}
					}
					if (websites != null && websites.size() > 0) {
						for (WebsiteObject website: websites) {
							suggestionAdapter.add(website.getUrl());
						}
					}
					// If suggestions arrived first they were just cleared as well, so they are
					// appended again after the website URLs.
					if (suggestionsLoaded) {
						showSuggestions(BrowserActivity.this);
					}
					websitesLoaded = true;
					break;
				case MSG_SUGGESTION_READY:
					// Appended here only if websites already arrived. Otherwise the
					// MSG_WEBSITE_READY branch appends them after its clear.
					if (websitesLoaded) {
						showSuggestions(BrowserActivity.this);
					}
					suggestionsLoaded = true;
					suggestionAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Appends every suggestionMap key to the address bar adapter, after whatever website URLs are
	 * already there. An empty map adds nothing.
	 */
	public static void showSuggestions(BrowserActivity activity) {
		if (activity.suggestionMap.size() > 0) {
			for (Map.Entry<String, UrlSuggestion> entry : activity.suggestionMap.entrySet()) {
				activity.suggestionAdapter.add(entry.getKey());
			}
		}
	}

	public final boolean shouldLoadUrl(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}

		url = UrlNormalizer.normalize(url);
		// While a sub window exists, its URLs leave the address bar unchanged.
		if (subWebView == null) {
			urlInput.setText(url);
		}

		if (accessMode.equals(WebAccessMode.FULL.toString())) {
			lastUrl = url;
			return true;
		}

		if (accessMode.equals(WebAccessMode.FORBID.toString())) {
			showDialog(DIALOG_PROMPT_FORBID);
			return false;
		}

		if (websites != null && websites.size() > 0) {
			for (WebsiteObject website : websites) {
				String webUrl = website.getUrl();
				// Exact match on the stored entry, before any scheme or prefix is stripped.
				if (webUrl.equals(url)) {
					lastUrl = url;
					return true;
				}
				// Match the whitelist entry without its scheme and "www." prefix
				if (webUrl.startsWith("http://")) {
					webUrl = webUrl.substring(7);
				} else if (webUrl.startsWith("https://")) {
					webUrl = webUrl.substring(8);
				} else if (webUrl.startsWith("file://")) {
					webUrl = webUrl.substring(7);
				} else if (webUrl.startsWith("ftp://")) {
					webUrl = webUrl.substring(6);
				}
				if (webUrl.startsWith("www.")) {
					webUrl = webUrl.substring(4);
				}
				if (matchesWebsite(url, webUrl)) {
					lastUrl = url;
					return true;
				}
			}
		}

		showDialog(DIALOG_PROMPT_WEBSITE);

		return false;
	}

	private static boolean matchesWebsite(String url, String entry) {
		// An entry that stripped down to nothing, such as a bare scheme, matches no URL.
		if (entry.length() == 0) {
			return false;
		}
		String rest = url;
		int sep = url.indexOf("://");
		if (sep > 0 && url.substring(0, sep).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
			rest = url.substring(sep + 3);
		}
		int hostEnd = rest.length();
		for (int i = 0; i < rest.length(); i++) {
			char c = rest.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				hostEnd = i;
				break;
			}
		}
		// Only an '@' before the end of the host counts as user info; one in the path or query is
		// ignored. With hostEnd 0 the search starts at -1 and finds nothing.
		int at = rest.lastIndexOf('@', hostEnd - 1);
		if (at >= 0) {
			rest = rest.substring(at + 1);
			// Keeps hostEnd pointing at the same character after rest is shortened.
			hostEnd -= at + 1;
		}
		if (rest.startsWith("www.")) {
			rest = rest.substring(4);
			hostEnd -= 4;
		}
		// Position 0 is always tried, even when hostEnd is 0. Other start positions must lie
		// inside the host, so an entry cannot match text in the path or query.
		for (int i = 0; i == 0 || i < hostEnd; i++) {
			if ((i == 0 || rest.charAt(i - 1) == '.') && rest.startsWith(entry, i)) {
				int end = i + entry.length();
				// After the match, rest must end or continue with '/', '?', '#' or ':'. This way
				// "example.org" rejects "example.organic.net". An entry ending in '/' is a path
				// prefix and accepts any continuation.
				if (end == rest.length() || entry.endsWith("/") || "/?#:".indexOf(rest.charAt(end)) >= 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shared by mainWebView and any non-dialog sub window, so both drive the same address bar,
	 * progress bar and refresh button.
	 */
	public final WebViewClient pageClient = new WebViewClient() {
		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favIcon) {
			urlInput.setText(url);
			CookieSyncManager.getInstance().resetSync();

			// Wide viewport is turned off for local file pages and on for everything else.
			view.getSettings().setUseWideViewPort(!url.startsWith("file://"));
			faviconView.setImageResource(R.drawable.btn_appmoren04);

			loadState = LOAD_STATE_LOADING;
			refreshButton.setImageResource(R.drawable.btn_browser_stop);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			view.invalidate();
			loadState = LOAD_STATE_STOPPED;
			refreshButton.setImageResource(R.drawable.btn_browser_refresh);
			progressBar.setVisibility(View.INVISIBLE);

			// A load stopped from home leaves no history, so the hidden page cannot be reached
			// with back or forward.
			if (homeMode) {
				view.clearHistory();
				faviconView.setImageResource(R.drawable.btn_appmoren04);
			}
			if (!homeMode && clearHistoryOnFinish) {
				clearHistoryOnFinish = false;
				view.clearHistory();
			}
			// A page the kid opened is kept for the address bar's suggestions, newest first.
			if (!homeMode && kidId != null) {
				UrlSuggestion suggestion = new UrlSuggestion();
				suggestion.setUrl(url);
				suggestion.setTitle(view.getTitle());
				suggestion.setKidId(kidId);
				suggestion.setLastAccessTime(System.currentTimeMillis());
				getDataManager().insertUrlSuggestion(suggestion);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			return !shouldLoadUrl(url);
		}

		@Override
		public final void onScaleChanged(WebView view, float oldScale, float newScale) {
			if (view.isShown()) {
				view.invalidate();
			}
			super.onScaleChanged(view, oldScale, newScale);
		}

	};

	/**
	 * Shared by mainWebView and non-dialog sub windows. It also holds the state of the fullscreen
	 * custom view: its holder, callback and the orientation to restore.
	 */
	public final WebChromeClient chromeClient = new WebChromeClient() {
		public CustomViewCallback customViewCallback = null;
		static final int COVER_SCREEN_PARAMS = ViewGroup.LayoutParams.MATCH_PARENT;
		public int savedOrientation;
		public View customView;
		public FrameLayout customViewHolder;

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				if (windowState == WINDOW_STATE_HOME) {
					if (!homeMode) {
						showWebPage();
					} else {
						urlInput.setText("");
						urlInput.requestFocus();
					}
				}
			}
		}

		@Override
		public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			Log.d(TAG, "create subWindow, isDialog: " + isDialog + ", userGesture: " + isUserGesture);
			if (subWebView != null) {
				Log.d(TAG, "sub webView not null");
				return false;
			}

			if (isUserGesture) {
				subWebView = new WebView(BrowserActivity.this);
				configureWebView(subWebView);
				if (isDialog) {
					subWindowIsDialog = true;
					subWebView.getSettings().setDefaultTextEncodingName("utf-8");
					subWebView.setWebViewClient(subPageClient);
					subWebView.setWebChromeClient(subChromeClient);
					innerContainer.addView(subWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					subWindowView.setVisibility(View.VISIBLE);
				} else {
					subWindowIsDialog = false;
					subWebView.setWebViewClient(pageClient);
					subWebView.setWebChromeClient(chromeClient);
					// The main view is paused and hidden while the sub window covers it.
					// dismissSubWindow resumes and shows it again.
					mainWebView.onPause();
					mainWebView.setVisibility(View.INVISIBLE);
					webPageContainer.addView(subWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					subWindowView.setVisibility(View.GONE);
				}
				subWebView.requestFocus();
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(subWebView);
				resultMsg.sendToTarget();
				return true;
			}
			return false;
		}

		@Override
		public final void onHideCustomView() {
			normalView.setVisibility(View.VISIBLE);

			if (customView == null) {
				return;
			}

			setFullscreen(false);
			FrameLayout decor = (FrameLayout) getWindow().getDecorView();
			decor.removeView(customViewHolder);
			customViewHolder = null;
			customView = null;
			customViewCallback.onCustomViewHidden();

			setRequestedOrientation(savedOrientation);
		}

		@Override
		public final void onShowCustomView(View view, CustomViewCallback callback) {
			// Passes the current requested orientation, so showing the custom view does not rotate
			// the screen.
			onShowCustomView(view, getRequestedOrientation(), callback);
		}

		@Override
		public final void onShowCustomView(View view, int orientation, CustomViewCallback callback) {
			// Only one custom view at a time. A second request is told at once that it was hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			savedOrientation = getRequestedOrientation();

			view.setKeepScreenOn(true);
			FrameLayout decor = (FrameLayout) getWindow().getDecorView();
			// FullscreenHolder consumes every touch, so taps do not reach the views beneath the
			// fullscreen video.
			customViewHolder = new FullscreenHolder(BrowserActivity.this);
			customViewHolder.setBackgroundColor(BrowserActivity.this.getResources().getColor(R.color.black));
			customViewHolder.addView(view, new FrameLayout.LayoutParams(COVER_SCREEN_PARAMS, COVER_SCREEN_PARAMS));
			decor.addView(customViewHolder, new FrameLayout.LayoutParams(COVER_SCREEN_PARAMS, COVER_SCREEN_PARAMS));
			customView = view;
			setFullscreen(true);
			normalView.setVisibility(View.INVISIBLE);
			customViewCallback = callback;

			setRequestedOrientation(orientation);
		}

		// Sets or clears FLAG_FULLSCREEN in the window attributes. When leaving fullscreen it also
		// asks the custom view to show the status bar.
		public final void setFullscreen(boolean enabled) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (enabled) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
				if (customView != null) {
					customView.setSystemUiVisibility(View.STATUS_BAR_VISIBLE);
				}
			}
			win.setAttributes(winParams);
		}

		@Override
		public final void onCloseWindow(WebView window) {
			if (window != subWebView) {
				Log.e(TAG, "Can't close the window");
			}
			dismissSubWindow();
		}

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(totalUsedQuota + estimatedSize);
		}

		@Override
		public final void onReceivedIcon(WebView view, Bitmap icon) {
			if (icon != null) {
				if (!homeMode) {
					faviconView.setImageBitmap(icon);
				}
				if (faviconPending) {
					faviconPending = false;
					String filePath = FaviconUtils.buildFaviconPath(BrowserActivity.this, view.getUrl());
					new IconSaveThread(icon, filePath).start();
				}
			} else {
				faviconPending = false;
				faviconView.setImageResource(R.drawable.btn_appmoren04);
			}
		}
	};

	/**
	 * Used by dialog sub windows. Whitelist checks still apply through pageClient, but page start
	 * and finish leave the main toolbar untouched.
	 */
	public final WebViewClient subPageClient = new WebViewClient() {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			return pageClient.shouldOverrideUrlLoading(view, url);
		}
	};

	/**
	 * Forwards window creation, closing and progress to chromeClient. As a result, dialog sub
	 * windows also drive the progress bar and the switch from home to the page.
	 */
	public final WebChromeClient subChromeClient = new WebChromeClient() {
		@Override
		public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
			Log.d(TAG, "create subWindow 1");
			return chromeClient.onCreateWindow(view, dialog, userGesture, resultMsg);
		}

		@Override
		public final void onCloseWindow(WebView window) {
			Log.d(TAG, "close subWindow 1");
			chromeClient.onCloseWindow(window);
		}

		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			chromeClient.onProgressChanged(view, newProgress);
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		kidId = getDataManager().getActiveKidId();
		if (kidId != null) {
			accessMode = getDataManager().getWebAccessMode(kidId);
		}
		// With no active kid or no stored mode, browsing falls back to full access.
		if (TextUtils.isEmpty(accessMode)) {
			accessMode = WebAccessMode.FULL.toString();
		}

		suggestionUrls = new ArrayList<>();
		suggestionAdapter = new FilterableArrayAdapter<>(this, suggestionUrls);

		suggestionMap = new HashMap<>();
		new Thread(new DelayedStartTask(this, 0)).start();
		savedIconPaths = FaviconUtils.listCachedFavicons(this);
		// Opened in the app-private "icons" directory and closed in onDestroy.
		WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());

		cookieManager = CookieManager.getInstance();
		CookieSyncManager.createInstance(this);
		cookieManager.setAcceptCookie(true);

		findViewById(R.id.iv_home).setOnClickListener(this);
		findViewById(R.id.iv_backward).setOnClickListener(this);
		findViewById(R.id.iv_foreward).setOnClickListener(this);
		findViewById(R.id.iv_close).setOnClickListener(this);

		faviconView = findViewById(R.id.iv_favicon);
		refreshButton = findViewById(R.id.iv_refresh);
		refreshButton.setOnClickListener(this);
		forbidView = findViewById(R.id.iv_figure);

		progressBar = findViewById(R.id.progress_bar);
		loadingBar = findViewById(R.id.progress_bar1);
		urlInput = findViewById(R.id.actv_url);
		urlInput.setThreshold(1);
		urlInput.setDropDownHeight(getResources().getDimensionPixelSize(R.dimen.browser_url_dropdown_height));
		urlInput.setAdapter(suggestionAdapter);
		urlInput.setOnEditorActionListener(new UrlEditorActionListener(this));
		urlInput.setOnItemClickListener(new SuggestionClickListener(this));

		mainPage = findViewById(R.id.rlyt_main_page);
		webPageContainer = findViewById(R.id.flyt_web_page);
		normalView = findViewById(R.id.llyt_normal_view);
		whiteListGrid = findViewById(R.id.grdv_white_list);
		// Two columns in portrait and four in landscape. onConfigurationChanged recomputes this.
		columnCount = isPortrait() ? 2 : 4;
		if (whiteListGrid != null) {
			whiteListGrid.setNumColumns(columnCount);
		}
		whiteListAdapter = new WebsiteListAdapter();
		whiteListGrid.setAdapter(whiteListAdapter);
		whiteListGrid.setOnItemClickListener(new WhiteListClickListener(this));

		mainWebView = findViewById(R.id.webview);
		configureWebView(mainWebView);
		mainWebView.setWebViewClient(pageClient);
		mainWebView.setWebChromeClient(chromeClient);
		subWindowView = findViewById(R.id.subwindow);
		findViewById(R.id.subwindow_close).setOnClickListener(new SubWindowCloseListener(this));
		innerContainer = findViewById(R.id.inner_container);
		// The URL of the launching intent, if any, opens directly as a page.
		String intentUrl = getIntent().getDataString();

		if (intentUrl != null) {
			showWebPage();
			loadUrl(intentUrl);
		} else {
			showHome();
		}

		// In forbid mode the loader never starts, so websites stays null and the spinner is hidden
		// here.
		if (!accessMode.equals(WebAccessMode.FORBID.toString())) {
			getSupportLoaderManager().initLoader(0, null, this);
		} else {
			loadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Applied to the main view and to each sub window. Multiple windows together with
	 * script-opened windows are what make WebView call onCreateWindow. Zoom works by gesture
	 * without on-screen controls, and pages loaded from files cannot read other files or origins.
	 */
	public final void configureWebView(WebView webView) {
		webView.setDrawingCacheBackgroundColor(0);
		webView.setAnimationCacheEnabled(false);
		webView.setDrawingCacheEnabled(true);
		webView.setWillNotCacheDrawing(false);
		webView.setAlwaysDrawnWithCacheEnabled(true);
		webView.setScrollbarFadingEnabled(true);
		webView.setSaveEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setNeedInitialFocus(false);
		settings.setSupportMultipleWindows(true);
		settings.setEnableSmoothTransition(true);
		settings.setAllowContentAccess(false);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(getDir("databases", MODE_PRIVATE).getPath());
		settings.setGeolocationEnabled(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setLightTouchEnabled(false);

		settings.setSupportZoom(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.valueOf("MEDIUM"));
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowContentAccess(true);

		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setTextZoom(100);
		settings.setPluginState(WebSettings.PluginState.ON);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBlockNetworkImage(false);
		settings.setLoadsImagesAutomatically(true);
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		columnCount = isPortrait()? 2 : 4;
		if (whiteListGrid != null) {
			whiteListGrid.setNumColumns(columnCount);
		}
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Registration lasts only while the activity is started, so website change events sent
		// while it is stopped are not received.
		EventBus.getDefault().register(this);
	}

	@Override
	public final void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (subWebView != null) {
			subWebView.onResume();
		}
		if (mainWebView != null) {
			mainWebView.onResume();
		}
	}

	@Override
	public final void onPause() {
		// Loading is stopped before each view is paused, so no page keeps running in the
		// background.
		super.onPause();
		if (subWebView != null) {
			subWebView.stopLoading();
			subWebView.onPause();
		}
		if (mainWebView != null) {
			mainWebView.stopLoading();
			mainWebView.onPause();
		}
	}

	@Override
	public final void onDestroy() {
		// The sub window goes first, because dismissSubWindow still calls into mainWebView.
		super.onDestroy();
		dismissSubWindow();
		if (mainWebView != null) {
			mainWebView.destroy();
			mainWebView = null;
		}
		WebIconDatabase.getInstance().close();
	}

	/**
	 * On home, back returns to the page still held by mainWebView if it has history. On a page,
	 * the sub window's history is used first, then the sub window closes. After that the main
	 * history is used, and finally home is shown.
	 */
	public final void goBack() {
		if (windowState == WINDOW_STATE_HOME) {
			if (mainWebView.canGoBack()) {
				mainWebView.onResume();
				showWebPage();
			}
		} else if (windowState == WINDOW_STATE_WEB_PAGE) {
			if (subWebView != null) {
				if (subWebView.canGoBack()) {
					subWebView.goBack();
				} else {
					dismissSubWindow();
				}
			} else  {
				if (mainWebView.canGoBack()) {
					mainWebView.goBack();
				} else {
					showHome();
				}
			}
		}
	}

	@Override
	public final void onBackPressed() {
		// Back on home leaves the activity; otherwise it steps back through goBack.
		if (windowState == WINDOW_STATE_HOME) {
			finish();
		} else {
			goBack();
		}
	}

	@Override
	public void onClick(View v) {
		if (!isNotRapidClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.iv_home) {
			if (windowState == WINDOW_STATE_WEB_PAGE) {
				dismissSubWindow();
				showHome();
			}
		} else if (id == R.id.iv_backward) {
			goBack();
		} else if (id == R.id.iv_foreward) {
			if (windowState == WINDOW_STATE_HOME) {
				if (mainWebView.canGoForward()) {
					mainWebView.onResume();
					showWebPage();
				}
			} else {
				if (subWebView != null) {
					if (subWebView.canGoForward()) {
						subWebView.goForward();
					}
				} else {
					if (mainWebView.canGoForward()) {
						mainWebView.goForward();
					}
				}
			}
		} else if (id == R.id.iv_refresh) {
			// Acts on a page, or on home while a load is still running. It targets a non-dialog
			// sub window if there is one, else mainWebView. Stopping a load that started from home
			// sets homeMode, so that page stays hidden and keeps no history.
			if (windowState != WINDOW_STATE_HOME || loadState != LOAD_STATE_STOPPED) {
				WebView target = (subWebView != null && !subWindowIsDialog) ? subWebView : mainWebView;
				if (loadState == LOAD_STATE_STOPPED) {
					target.reload();
				} else {
					if (windowState == WINDOW_STATE_HOME) {
						homeMode = true;
					}
					target.stopLoading();
					loadState = LOAD_STATE_STOPPED;
					refreshButton.setImageResource(R.drawable.btn_browser_refresh);
				}
			}
		} else if (id == R.id.iv_close) {
			hideSoftInput();
			finish();
		}
	}

	@Override
	public final Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		ConfirmDialog innerDialog;
		switch (id) {
			case DIALOG_PROMPT_WEBSITE:
				innerDialog = new ConfirmDialog(this, R.string.disallowed, new ConfirmLayout.OnConfirmListener() {
					@Override
					public void onConfirm() {
						if (windowState == WINDOW_STATE_WEB_PAGE) {
							urlInput.setText(lastUrl);
							urlInput.setSelection(lastUrl.length());
						}
						else {
							urlInput.setText("");
						}
					}
				});
				innerDialog.configure(true, false);
				dialog = innerDialog;
				break;
			case DIALOG_PROMPT_FORBID:
				innerDialog = new ConfirmDialog(this, R.string.not_allow_internet, new ConfirmLayout.OnConfirmListener() {
					@Override
					public void onConfirm() {
						urlInput.setText("");
					}
				});
				innerDialog.configure(true, false);
				dialog = innerDialog;
				break;
		}
		return dialog;

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 4:
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Stops and pauses the main page, then shows either the forbid image or the website grid
	 * depending on the mode. The page's history is kept, which is why back and forward can return
	 * to it.
	 */
	public final void showHome() {
		windowState = WINDOW_STATE_HOME;
		hideSoftInput();
		loadState = LOAD_STATE_STOPPED;
		refreshButton.setImageResource(R.drawable.btn_browser_refresh);
		mainWebView.stopLoading();
		mainWebView.onPause();
		webPageContainer.setVisibility(View.GONE);
		mainPage.setVisibility(View.VISIBLE);
		if (accessMode.equals(WebAccessMode.FORBID.toString())) {
			forbidView.setVisibility(View.VISIBLE);
			whiteListGrid.setVisibility(View.GONE);
		} else {
			forbidView.setVisibility(View.GONE);
			whiteListGrid.setVisibility(View.VISIBLE);
		}
		urlInput.setText("");
		faviconView.setImageResource(R.drawable.btn_appmoren04);
	}

	/**
	 * Only switches which view is visible. Callers resume mainWebView when needed.
	 */
	public final void showWebPage() {
		windowState = WINDOW_STATE_WEB_PAGE;
		webPageContainer.setVisibility(View.VISIBLE);
		mainPage.setVisibility(View.GONE);
	}

	@Override
	public final Loader<List<WebsiteObject>> onCreateLoader(int id, Bundle args) {
		return new WebsiteListLoader(this, kidId, accessMode, getDataManager());
	}

	@Override
	public final void onLoadFinished(Loader<List<WebsiteObject>> loader, List<WebsiteObject> data) {
		websites = data;
		loadingBar.setVisibility(View.GONE);
		whiteListAdapter.notifyDataSetChanged();
		messageHandler.sendEmptyMessage(MSG_WEBSITE_READY);
	}

	@Override
	public final void onLoaderReset(Loader<List<WebsiteObject>> loader) {
		websites = null;
		whiteListAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(WebsiteAddedEvent event) {
		// Any change to a website reloads the whole list.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(WebsiteModifiedEvent event) {
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(WebsiteDeletedEvent event) {
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(KidWebsitesSyncedEvent event) {
		// Only a sync for the active kid reloads the list.
		if (kidId != null && kidId.equals(event.kidId)) {
			getSupportLoaderManager().restartLoader(0, null, this);
		}
	}

	/**
	 * Refused or empty URLs return false. A refused URL leaves the cursor at the end of the bar. A
	 * load from home resets homeMode and arms the one-shot history clear. Any sub window is closed
	 * so the page always loads in mainWebView, which becomes visible when progress reaches 100.
	 */
	public final boolean loadUrl(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}

		hideSoftInput();
		if (!shouldLoadUrl(url)) {
			urlInput.setSelection(urlInput.getText().length());
			return false;
		}

		if (windowState == WINDOW_STATE_HOME) {
			clearHistoryOnFinish = true;
			homeMode = false;
			mainWebView.onResume();
		}
		dismissSubWindow();
		url = UrlNormalizer.normalize(url);
		mainWebView.loadUrl(url);
		mainWebView.requestFocus();
		mainWebView.requestFocusFromTouch();
		return true;
	}

	/**
	 * Does nothing without a sub window. A dialog window is removed from the overlay. Any other
	 * window is removed from the page area, and the main view is resumed, shown, and its URL put
	 * back in the bar. Either way the sub view is destroyed and the field cleared, which lets
	 * onCreateWindow accept a new one.
	 */
	public final void dismissSubWindow() {
		if (subWebView != null) {
			if (subWindowIsDialog) {
				innerContainer.removeView(subWebView);
				subWindowView.setVisibility(View.GONE);
				Log.d(TAG, "dismiss SubWindow, dialog");
			} else {
				Log.d(TAG, "dismiss SubWindow, not dialog");
				webPageContainer.removeView(subWebView);
				mainWebView.onResume();
				urlInput.setText(mainWebView.getUrl());
				mainWebView.setVisibility(View.VISIBLE);
			}
			subWebView.destroy();
			subWebView = null;
			mainWebView.requestFocus();

		}
	}

	/**
	 * Reads websites directly, so it shows an empty grid while the list is null.
	 */
	public final class WebsiteListAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return websites == null ? 0 : websites.size();
		}

		@Override
		public final Object getItem(int position) {
			return null;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gridview_browser_whitelist_item, parent, false);
				holder = new ViewHolder();
				holder.thumbnail = convertView.findViewById(R.id.iv_thumbnail);
				holder.nameText = convertView.findViewById(R.id.txt_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WebsiteObject website = websites.get(position);
			holder.nameText.setText(website.getName());

			// A website without a thumbnail uses the default image. Glide uses the same image
			// while loading and when loading fails.
			if (TextUtils.isEmpty(website.getThumbnail())) {
				holder.thumbnail.setImageResource(R.drawable.ic_thumbnail_default);
			} else {
				Glide.with(convertView.getContext())
						.load(website.getThumbnail())
						.placeholder(R.drawable.ic_thumbnail_default)
						.error(R.drawable.ic_thumbnail_default)
						.into(holder.thumbnail);
			}
			return convertView;
		}

		public final class ViewHolder {
			public ImageView thumbnail;
			public TextView nameText;
		}
	}

	/**
	 * Consumes all touches, so nothing under the fullscreen custom view reacts.
	 */
	public static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
		}

		@Override
		public final boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}

	/**
	 * Writes one favicon as a PNG off the UI thread. PNG is lossless, so the quality value 80 has
	 * no effect. On a failed write the path is not recorded, so a later icon can try that path
	 * again.
	 */
	public final class IconSaveThread extends Thread {
		public final Bitmap icon;
		public final String filePath;

		public IconSaveThread(Bitmap icon, String filePath) {
			this.icon = icon;
			this.filePath = filePath;
		}

		@Override
		public final void run() {
			if (!savedIconPaths.contains(filePath)) {
				Bitmap bitmap = icon;
				Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
				String path = filePath;
				BufferedOutputStream stream = null;
				try {
					File file = new File(path);
					stream = new BufferedOutputStream(new FileOutputStream(file));
					bitmap.compress(format, 80, stream);
					stream.flush();
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception ignored) {
						}
					}
					return;
				}
				// Only written files are recorded, so skipping a path later means the file exists.
				synchronized (savedIconPaths) {
					savedIconPaths.add(filePath);
				}
			}
		}
	}
}
