/*
 * Exposes Google Mobile Ads banner, interstitial and rewarded ads to a JavaScript game through
 * bridge methods that each take a Json argument. Create methods return a generated adId at once
 * and post the real SDK work to the UI thread. Later calls name that id, and all per-ad state
 * lives in maps keyed by it. JS registers event callbacks per id with the on* methods, and SDK
 * listeners look them up when events fire. The off* methods, destroy methods and activity
 * destruction release those callbacks through IwiJsBridgeUtils. Interstitials open behind a
 * full-screen overlay after a three-second delay, which pausing cancels and resuming restarts.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ralnoro.game.BaseGamePlayerActivity;
import com.ralnoro.zalvovex.iwawainstant.R;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.IwiJsBridgeUtils;
import com.ralnoro.util.Json;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the ad state for one game activity. As an ActivityLifecycleCallbacks it pauses and resumes
 * banners, cancels or restarts the delayed interstitial, and tears everything down on destroy. It
 * acts on its stored ads whatever activity is passed in.
 */
public class AdsApis implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AdsApis";

    /**
     * Shared by all instances and all three ad kinds, so ids do not repeat within the process.
     * Creating a banner, then an interstitial, then a rewarded ad yields banner-0, interstitial-1
     * and rewarded-2.
     */
    private static final AtomicInteger sAdId = new AtomicInteger();
  
    private BaseGamePlayerActivity mGamePlayerActivity;
    private LayoutInflater mLayoutInflater;
    /**
     * Main-looper handler, used only to post and cancel the delayed interstitial show.
     */
    private Handler mMainHandler;
    /**
     * Set inside the posted UI-thread task once the request configuration has been applied; a
     * later initialize call sees it and returns at once.
     */
    private boolean mInitialized;
    /**
     * Banner views and their inflated containers share keys. doCreateBannerAd fills both maps, and
     * doDestroyBannerAd and onActivityDestroyed empty both. These plain maps are touched only from
     * posted UI-thread work, SDK listeners and lifecycle callbacks.
     */
    private Map<String, AdView> mBannerAds = new HashMap();
    private Map<String, ViewGroup> mBannerAdContainers = new HashMap();
    /**
     * Interstitial and rewarded ads enter these maps only after their load succeeds, so presence
     * here is exactly what the is*Loaded checks report.
     */
    private Map<String, InterstitialAd> mInterstitialAds = new HashMap();
    private Map<String, RewardedAd> mRewardedAds = new HashMap();
    /**
     * Ids of interstitial and rewarded ads destroyed by JS; a load that completes later is dropped.
     */
    private Set<String> mDestroyedAdIds = new HashSet<>();

    /**
     * Full-screen overlay, inflated on the first interstitial show and reused afterwards. Its
     * VISIBLE state also tells onActivityResumed that a show is still waiting.
     */
    private ViewGroup mAdAlertInterstitialLayout;
    /**
     * Ad to present when the delayed runnable fires; null when nothing is waiting.
     */
    private InterstitialAd mPendingInterstitialAd;

    /**
     * Each map links an adId to the JS callback id registered through the matching on* method.
     * They are synchronized because registration can come from a different thread than the UI
     * thread, where SDK listeners read them. Compound check-then-act steps lock the map object
     * itself.
     */
    private Map<String, String> mAdLoadedCallbacks = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mAdFailedToLoadCallbacks = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mAdOpenedCallbacks = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mAdClickedCallbacks = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mAdLeftApplicationCallbacks = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mAdClosedCallbacks = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mAdFailedToShowCallbacks = Collections.synchronizedMap(new HashMap<>());
    private Map<String, String> mUserEarnedRewardCallbacks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Kept as one field so removeCallbacks can cancel it on pause or destroy. Clearing the pending
     * ad after showing it makes duplicate posts harmless. For example, if showInterstitialAd runs
     * twice, the first run shows the ad, and the second finds null and does nothing.
     */
    private Runnable mShowPendingInterstitialAdRunnable = new Runnable() {
        public void run() {
            if (mPendingInterstitialAd != null) {
                mPendingInterstitialAd.show(mGamePlayerActivity);
                mPendingInterstitialAd = null;
            }
        }
    };

    /**
     * Only stores the activity, a main-thread handler and an inflater. No SDK work happens until
     * JS calls initialize or a create method.
     */
    public AdsApis(BaseGamePlayerActivity activity) {
        mMainHandler = new Handler(Looper.getMainLooper());
        mGamePlayerActivity = activity;
        mLayoutInflater = LayoutInflater.from(activity);
    }

    /**
     * Applies a global request configuration once, on the UI thread, when appId is present. The
     * appId value is only checked for emptiness and is not passed on. The builder starts from the
     * current configuration, so unrelated settings survive. It adds child-directed treatment, a G
     * content cap and a list of test device ids, and requests from those devices get test ads.
     * Returns null whether or not any work was posted.
     */
    @Keep
    @JavascriptInterface
    public String initialize(Json json) {
        if (mInitialized) {
            return null;
        }
        String appId = json.getString("appId");
        if (!TextUtils.isEmpty(appId)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Application.getProcessName();
                    }
                    mInitialized = true;

                    MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                            .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                            .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                            .setTestDeviceIds(Arrays.asList(
                                "495AAB8560B6DC58E220BD954123EA2B",
                                "840508054086679944B89909BA80E459",
                                "23F3B6794A26A55F5438EA04CF08354F",
                                "3B870599F01B78A21047DF531D1E0B20"))
                            .build());
                }
            });
        }
        return null;
    }

    /**
     * Returns JSON with a freshly generated adId immediately, before the view exists, so JS can
     * register callbacks and queue further calls straight away. Those calls run after the posted
     * creation, because UI-thread tasks run in the order they are posted. An empty adUnitId
     * returns a Json with no adId and creates nothing.
     */
    @Keep
    @JavascriptInterface
    public String createBannerAd(Json json) {
        String adId;
        Json data = new Json();
        String adUnitId = json.getString("adUnitId");
        if (!TextUtils.isEmpty(adUnitId)) {
            adId = "banner-" + sAdId.getAndIncrement();
            data.put("adId", adId);
            runOnUiThread(() -> doCreateBannerAd(adUnitId, adId));
        }
        return data.toString();
    }

    /**
     * Builds a hidden container holding the AdView at index 0 and wires SDK events to the JS
     * callbacks registered for adId. It then attaches the container to the activity's frame layout
     * and records both views. It does not request an ad; loadBannerAd does that, and
     * setBannerAdSize must come before the load because the AdView needs a size first.
     */
    private void doCreateBannerAd(String adUnitId, String adId) {
        // Inflated without a parent; layout params are supplied when it is added to the frame
        // layout below.
        ViewGroup container = (ViewGroup) mLayoutInflater.inflate(R.layout.banner_ad_container, null);
        // Stays hidden until the first ad loads, so an empty strip is not shown.
        container.setVisibility(View.GONE);

        AdView adView = new AdView(mGamePlayerActivity);
        adView.setAdUnitId(adUnitId);
        // Semi-transparent black (alpha 180 of 255) fills any width the creative does not cover,
        // because the view spans the container's full width.
        adView.setBackgroundColor(Color.argb(180, 0, 0, 0));
        adView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        // Index 0 is the position setBannerAdAlign later checks to decide whether the ad sits
        // before or after the container's other children.
        container.addView(adView, 0);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Looks the container up by id rather than capturing it. A load can only be
                // requested after doCreateBannerAd has stored the container, because
                // doLoadBannerAd needs the AdView stored by that same method.
                ViewGroup container = mBannerAdContainers.get(adId);
                container.setVisibility(View.VISIBLE);
                String adLoadedCallback = mAdLoadedCallbacks.get(adId);
                if (adLoadedCallback != null) {
                    IwiJsBridgeUtils.callCallback(adLoadedCallback, false);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String adFailedToLoadCallback = mAdFailedToLoadCallbacks.get(adId);
                if (adFailedToLoadCallback != null) {
                    Json data = new Json();
                    // Only the numeric SDK error code crosses to JS, as {errCode: n}.
                    data.put("errCode", loadAdError.getCode());
                    IwiJsBridgeUtils.callCallback(adFailedToLoadCallback, data.toString(), false);
                }
            }

            @Override
            public void onAdOpened() {
                String adOpenedCallback = mAdOpenedCallbacks.get(adId);
                if (adOpenedCallback != null) {
                    IwiJsBridgeUtils.callCallback(adOpenedCallback, false);
                }
            }

            @Override
            public void onAdClicked() {
                String adClickedCallback = mAdClickedCallbacks.get(adId);
                if (adClickedCallback != null) {
                    IwiJsBridgeUtils.callCallback(adClickedCallback, false);
                }
            }

            // For banners the SDK fires this when the user returns to the app after tapping the
            // ad. JS is notified first, then the container is hidden.
            @Override
            public void onAdClosed() {
                String adClosedCallback = mAdClosedCallbacks.get(adId);
                if (adClosedCallback != null) {
                    IwiJsBridgeUtils.callCallback(adClosedCallback, false);
                }
                ViewGroup container = mBannerAdContainers.get(adId);
                if (container != null) {
                    container.setVisibility(View.GONE);
                }
            }
        });

        // Added with match-parent width. The frame layout converts these generic params into its
        // own params type, which setBannerAdAlign and getBannerAdAlign later cast to.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mGamePlayerActivity.getFrameLayout().addView(container, lp);

        // Both entries are stored in the same UI-thread task that attached the view, so any call
        // posted afterwards finds them.
        mBannerAds.put(adId, adView);
        mBannerAdContainers.put(adId, container);
    }

    /**
     * Posts a load for an existing banner. An unknown or destroyed id is ignored silently, with no
     * failure callback.
     */
    @Keep
    @JavascriptInterface
    public String loadBannerAd(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doLoadBannerAd(adId));
        }
        return null;
    }

    private void doLoadBannerAd(String adId) {
        AdView adView = mBannerAds.get(adId);
        if (adView != null) {
            // Repeats the G rating cap as an AdMob network extra on every banner request,
            // alongside the global configuration from initialize.
            Bundle maxExtras = new Bundle();
            maxExtras.putString("max_ad_content_rating", "G");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, maxExtras)
                    .build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Maps a numeric size code from JS to an SDK AdSize on the UI thread. adSizeConst is read only
     * when adId is present.
     */
    @Keep
    @JavascriptInterface
    public String setBannerAdSize(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            int adSizeConst = json.getInt("adSizeConst");
            runOnUiThread(() -> doSetBannerAdSize(adId, adSizeConst));
        }
        return null;
    }

    private void doSetBannerAdSize(String adId, int adSizeConst) {
        AdView adView = mBannerAds.get(adId);
        if (adView != null) {
            try {
                // Codes 1 to 5 pick fixed sizes, and any other value falls through to
                // SMART_BANNER. So adSizeConst 3 gives MEDIUM_RECTANGLE, while 0 or 7 gives
                // SMART_BANNER.
                switch(adSizeConst) {
                    case 1: // BANNER
                        adView.setAdSize(AdSize.BANNER);
                        break;
                    case 2: // LARGE_BANNER
                        adView.setAdSize(AdSize.LARGE_BANNER);
                        break;
                    case 3: // MEDIUM_RECTANGLE
                        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        break;
                    case 4: // FULL_BANNER
                        adView.setAdSize(AdSize.FULL_BANNER);
                        break;
                    case 5: // LEADERBOARD
                        adView.setAdSize(AdSize.LEADERBOARD);
                        break;
                    default: // SMART_BANNER
                        adView.setAdSize(AdSize.SMART_BANNER);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both axes use the same codes: 0 centers, 1 means start or top, and 2 means end or bottom. A
     * missing key or any other value is treated as 1. The container is positioned with
     * RelativeLayout rules or FrameLayout gravity, depending on the frame layout's actual type;
     * any other parent type leaves the position unchanged.
     */
    @Keep
    @JavascriptInterface
    public String setBannerAdAlign(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            int horizontal = json.has("horizontal") ? json.getInt("horizontal") : 1;
            int vertical = json.has("vertical") ? json.getInt("vertical") : 1;

            // The codes are read on the caller's thread. The view work runs later on the UI thread
            // and does nothing if the banner was never created or has been destroyed.
            runOnUiThread(() -> {
                ViewGroup container = mBannerAdContainers.get(adId);
                if (container != null) {
                    ViewGroup frameLayout = mGamePlayerActivity.getFrameLayout();
                    if (frameLayout instanceof RelativeLayout) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                        // All six rules are cleared first so an earlier alignment cannot combine
                        // with the new one. Without this, aligning to the bottom after the top
                        // would leave both ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM set.
                        lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_START);
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
                        lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                        // 水平方向
                        switch (horizontal) {
                            case 0:
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                break;
                            case 2:
                                lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                                break;
                            case 1:
                            default:
                                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
                                break;
                        }

                        // 垂直方向
                        switch (vertical) {
                            case 0:
                                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                                break;
                            case 2:
                                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                break;
                            case 1:
                            default:
                                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                break;
                        }

                        // Reassigning the params requests a new layout, so the rule change takes
                        // effect.
                        container.setLayoutParams(lp);
                    } else if (frameLayout instanceof FrameLayout) {
                        // The horizontal and vertical parts are OR-ed together. For example,
                        // horizontal 2 with vertical 2 yields Gravity.END | Gravity.BOTTOM, and
                        // horizontal 0 with vertical 1 yields CENTER_HORIZONTAL | TOP.
                        int gravity = Gravity.NO_GRAVITY;

                        switch (horizontal) {
                            case 0:
                                gravity = Gravity.CENTER_HORIZONTAL;
                                break;
                            case 2:
                                gravity = Gravity.END;
                                break;
                            case 1:
                            default:
                                gravity = Gravity.START;
                                break;
                        }

                        switch (vertical) {
                            case 0:
                                gravity |= Gravity.CENTER_VERTICAL;
                                break;
                            case 2:
                                gravity |= Gravity.BOTTOM;
                                break;
                            case 1:
                            default:
                                gravity |= Gravity.TOP;
                                break;
                        }

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
                        lp.gravity = gravity;
                        container.setLayoutParams(lp);
                    }

                    // Reorders the container's children by alignment. For bottom alignment, an
                    // AdView at index 0 is moved to the last position. For any other alignment, a
                    // non-AdView child at index 0 is moved last, which puts the AdView first again
                    // when the container holds two children.
                    View adView = container.getChildAt(0);
                    int index = 0;
                    if (vertical == 2) {
                        if (adView instanceof AdView) {
                            // 移到底部
                            container.removeViewAt(index);
                            container.addView(adView);
                        }
                    } else if (!(adView instanceof AdView)) {
                        // 移到顶部
                        container.removeViewAt(index);
                        container.addView(adView);
                    }
                }
            });
        }
        return null;
    }

    /**
     * Reports the current alignment through the success callback, using the same 0/1/2 codes that
     * setBannerAdAlign accepts. It fails through the fail callback when adId is empty or unknown.
     * The return value is null in every case.
     */
    @Keep
    @JavascriptInterface
    public String getBannerAdAlign(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doGetBannerAdAlign(adId, json));
        } else {
            Json data = new Json();
            data.put("errMsg", "adId is required.");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
        return null;
    }

    private void doGetBannerAdAlign(String adId, Json json) {
        ViewGroup container = mBannerAdContainers.get(adId);
        if (container != null) {
            // Start and top (1) are reported when no rule or gravity matches, and also when the
            // frame layout is neither a RelativeLayout nor a FrameLayout.
            int horizontal = 1;
            int vertical = 1;

            ViewGroup frameLayout = mGamePlayerActivity.getFrameLayout();
            if (frameLayout instanceof RelativeLayout || frameLayout instanceof FrameLayout) {
                if (frameLayout instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    // getRules holds one slot per verb, and addRule without an anchor stores a
                    // non-zero value, so a non-zero slot means that rule is set. Centering is
                    // checked before end, and end before start.
                    int[] rules = lp.getRules();

                    // 水平方向
                    if (rules[RelativeLayout.CENTER_HORIZONTAL] != 0) {
                        horizontal = 0;
                    } else if (rules[RelativeLayout.ALIGN_PARENT_END] != 0) {
                        horizontal = 2;
                    } else {
                        horizontal = 1;
                    }

                    // 垂直方向
                    if (rules[RelativeLayout.CENTER_VERTICAL] != 0) {
                        vertical = 0;
                    } else if (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0) {
                        vertical = 2;
                    } else {
                        vertical = 1;
                    }
                } else if (frameLayout instanceof FrameLayout) {
                    // The relative horizontal mask keeps the start/end bit, so END compares
                    // correctly, and CENTER_HORIZONTAL has no such bit to lose. Example: gravity
                    // END | BOTTOM masks to END and BOTTOM, which reports horizontal 2 and
                    // vertical 2.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();

                    // 水平方向
                    if ((lp.gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
                        horizontal = 0;
                    } else if ((lp.gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END) {
                        horizontal = 2;
                    } else {
                        horizontal = 1;
                    }

                    // 垂直方向
                    if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
                        vertical = 0;
                    } else if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
                        vertical = 2;
                    } else {
                        vertical = 1;
                    }
                }
            }

            Json data = new Json();
            data.put("horizontal", horizontal);
            data.put("vertical", vertical);
            IwiJsBridgeUtils.successCallback(json, data.toString());
        } else {
            Json data = new Json();
            data.put("errMsg", "Not found adView of id(" + adId + ").");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
    }

    /**
     * Makes the container visible without checking whether an ad has loaded. An unknown id reports
     * through the fail callback, and success triggers no callback.
     */
    @Keep
    @JavascriptInterface
    public String showBannerAd(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doShowBannerAd(adId, json));
        } else {
            Json data = new Json();
            data.put("errMsg", "adId is required.");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
        return null;
    }

    private void doShowBannerAd(String adId, Json json) {
        ViewGroup container = mBannerAdContainers.get(adId);
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        } else {
            Json data = new Json();
            data.put("errMsg", "Not found adView of id(" + adId + ").");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
    }

    /**
     * Mirrors showBannerAd. GONE also removes the container from layout, so it takes no space; an
     * unknown id reports through the fail callback.
     */
    @Keep
    @JavascriptInterface
    public String hideBannerAd(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doHideBannerAd(adId, json));
        } else {
            Json data = new Json();
            data.put("errMsg", "adId is required.");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
        return null;
    }

    private void doHideBannerAd(String adId, Json json) {
        ViewGroup container = mBannerAdContainers.get(adId);
        if (container != null) {
            container.setVisibility(View.GONE);
        } else {
            Json data = new Json();
            data.put("errMsg", "Not found adView of id(" + adId + ").");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
    }

    /**
     * Answers asynchronously through the success callback with the container's width and height in
     * pixels.
     */
    @Keep
    @JavascriptInterface
    public String getBannerAdSize(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doGetBannerAdSize(adId, json));
        } else {
            Json data = new Json();
            data.put("errMsg", "adId is required.");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
        return null;
    }

    private void doGetBannerAdSize(String adId, Json json) {
        ViewGroup container = mBannerAdContainers.get(adId);
        if (container != null) {
            // Posting to the view defers the read by one more pass through the UI message queue,
            // which gives layout requested by earlier calls a chance to run. A container that has
            // never been laid out reports 0 for both values.
            container.post(() -> getBannerAdSizeOnView(container, json));
        } else {
            Json data = new Json();
            data.put("errMsg", "Not found adView of id(" + adId + ").");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
    }

    /**
     * Static, so it needs nothing from this object; the sizes are the View's current measured
     * bounds in pixels.
     */
    private static void getBannerAdSizeOnView(ViewGroup container, Json json) {
        Json data = new Json();
        data.put("width", container.getWidth());
        data.put("height", container.getHeight());
        IwiJsBridgeUtils.successCallback(json, data.toString());
    }

    /**
     * Removes and destroys the banner and releases its registered JS callbacks. An empty adId does
     * nothing, and no result is reported.
     */
    @Keep
    @JavascriptInterface
    public String destroyBannerAd(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doDestroyBannerAd(adId));
        }
        return null;
    }

    private void doDestroyBannerAd(String adId) {
        ViewGroup container = mBannerAdContainers.get(adId);
        if (container != null) {
            // Detaching the container first takes the banner off screen before the view is
            // destroyed.
            mGamePlayerActivity.getFrameLayout().removeView(container);
            mBannerAdContainers.remove(adId);
        }
        AdView adView = mBannerAds.get(adId);
        if (adView != null) {
            // The listener is cleared before destroy, so no further SDK event reaches JS for an id
            // whose callbacks are about to be removed.
            adView.setAdListener(null);
            adView.destroy();
            mBannerAds.remove(adId);
        }

        // Each callback id is released in IwiJsBridgeUtils before its map entry is removed. The
        // failed-to-show and reward maps are not touched because banner listeners never read them.
        if (mAdLoadedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdLoadedCallbacks.get(adId));
            mAdLoadedCallbacks.remove(adId);
        }
        if (mAdFailedToLoadCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdFailedToLoadCallbacks.get(adId));
            mAdFailedToLoadCallbacks.remove(adId);
        }
        if (mAdOpenedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdOpenedCallbacks.get(adId));
            mAdOpenedCallbacks.remove(adId);
        }
        if (mAdClickedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdClickedCallbacks.get(adId));
            mAdClickedCallbacks.remove(adId);
        }
        if (mAdLeftApplicationCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdLeftApplicationCallbacks.get(adId));
            mAdLeftApplicationCallbacks.remove(adId);
        }
        if (mAdClosedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdClosedCallbacks.get(adId));
            mAdClosedCallbacks.remove(adId);
        }
    }

    /**
     * Returns the adId at once, like createBannerAd, but here creating also loads: the posted task
     * requests the ad immediately.
     */
    @Keep
    @JavascriptInterface
    public String createInterstitialAd(Json json) {
        String adId;
        Json data = new Json();
        String adUnitId = json.getString("adUnitId");
        if (!TextUtils.isEmpty(adUnitId)) {
            adId = "interstitial-" + sAdId.getAndIncrement();
            data.put("adId", adId);
            runOnUiThread(() -> doCreateInterstitialAd(adUnitId, adId));
        }
        return data.toString();
    }

    /**
     * The ad object exists only inside the load callback. Until that callback runs, the id has no
     * entry in mInterstitialAds, so show and isLoaded calls find nothing.
     */
    private void doCreateInterstitialAd(String adUnitId, String adId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mGamePlayerActivity, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // Checked before anything is stored. Without it, an id destroyed during
                        // the load would reappear in mInterstitialAds.
                        if (mDestroyedAdIds.contains(adId)) {
                            return;
                        }
                        // Immersive mode keeps the system bars hidden while the ad fills the
                        // screen.
                        interstitialAd.setImmersiveMode(true);
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                String adOpenedCallback = mAdOpenedCallbacks.get(adId);
                                if (adOpenedCallback != null) {
                                    IwiJsBridgeUtils.callCallback(adOpenedCallback, false);
                                }

                                // The overlay is hidden 100 ms after the ad reports it is showing,
                                // while the ad covers the screen, so the overlay is gone by the
                                // time the ad is dismissed.
                                if (mAdAlertInterstitialLayout != null) {
                                    mAdAlertInterstitialLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdAlertInterstitialLayout.setVisibility(View.GONE);
                                        }
                                    }, 100);
                                }
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                String adClosedCallback = mAdClosedCallbacks.get(adId);
                                if (adClosedCallback != null) {
                                    IwiJsBridgeUtils.callCallback(adClosedCallback, false);
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // Hidden at once here, because no ad will cover the screen.
                                if (mAdAlertInterstitialLayout != null) {
                                    mAdAlertInterstitialLayout.setVisibility(View.GONE);
                                }
                                String adFailedToShowCallback = mAdFailedToShowCallbacks.get(adId);
                                if (adFailedToShowCallback != null) {
                                    Json data = new Json();
                                    data.put("errCode", adError.getCode());
                                    IwiJsBridgeUtils.callCallback(adFailedToShowCallback, data.toString(), false);
                                }
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                super.onAdImpression();
                            }

                            @Override
                            public void onAdClicked() {
                                String adClickedCallback = mAdClickedCallbacks.get(adId);
                                if (adClickedCallback != null) {
                                    IwiJsBridgeUtils.callCallback(adClickedCallback, false);
                                }
                            }
                        });

                        // Stored before the loaded callback fires, so JS reacting to the loaded
                        // event can show the ad or see isLoaded true.
                        mInterstitialAds.put(adId, interstitialAd);

                        String adLoadedCallback = mAdLoadedCallbacks.get(adId);
                        if (adLoadedCallback != null) {
                            IwiJsBridgeUtils.callCallback(adLoadedCallback, false);
                        }
                    }

                    // Nothing is stored on failure and no retry is made; creating another ad id
                    // starts a new request.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        String adFailedToLoadCallback = mAdFailedToLoadCallbacks.get(adId);
                        if (adFailedToLoadCallback != null) {
                            Json data = new Json();
                            data.put("errCode", loadAdError.getCode());
                            IwiJsBridgeUtils.callCallback(adFailedToLoadCallback, data.toString(), false);
                        }
                    }
                });
    }

    /**
     * Shows the ad after a delay: the ad is marked pending and shown three seconds later. Unknown
     * or unloaded ids are ignored, with no callback.
     */
    @Keep
    @JavascriptInterface
    public String showInterstitialAd(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doShowInterstitialAd(adId));
        }
        return null;
    }

    private void doShowInterstitialAd(String adId) {
        InterstitialAd interstitialAd = mInterstitialAds.get(adId);
        if (interstitialAd != null) {
            // Replaces any earlier pending ad. The single runnable shows whichever ad is pending
            // when it fires.
            mPendingInterstitialAd = interstitialAd;

            // Inflated once, attached full screen on top of the frame layout's existing children,
            // and reused for later shows.
            if (mAdAlertInterstitialLayout == null) {
                mAdAlertInterstitialLayout = (ViewGroup) mLayoutInflater.inflate(R.layout.ad_alert_interstitial_layout, null);
                // The click listener consumes taps on the overlay, and disabling sound effects
                // keeps those consumed taps silent.
                mAdAlertInterstitialLayout.setSoundEffectsEnabled(false);
                mAdAlertInterstitialLayout.setOnClickListener(view -> handleInterstitialLayoutClick(view));

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mGamePlayerActivity.getFrameLayout().addView(mAdAlertInterstitialLayout, lp);
            }
            mAdAlertInterstitialLayout.setVisibility(View.VISIBLE);

            // The three-second delay restarts in full from onActivityResumed if the activity
            // pauses in between, because pausing removes this post.
            mMainHandler.postDelayed(mShowPendingInterstitialAdRunnable, 3000L);
        }
    }

    // Swallows clicks on the alert overlay so they don't reach the views beneath it.
    private static void handleInterstitialLayoutClick(View view) {
    }

    /**
     * Answers synchronously by asking the UI thread and waiting up to 100 ms for the reply. If no
     * reply arrives in time, isLoaded stays false. The answer is true only after the load callback
     * has stored the ad, and false again after a destroy.
     */
    @Keep
    @JavascriptInterface
    public String isInterstitialAdLoaded(Json json) {
        Json data = new Json();
        data.put("isLoaded", false);
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doIsInterstitialAdLoaded(data, adId));

            // The UI task fills data under this same lock and then calls notifyAll. If that task
            // runs before this wait starts, the notify is missed, but data already holds the
            // answer; the wait simply ends after 100 ms, so a loaded ad still returns isLoaded
            // true.
            synchronized (data) {
                try {
                    data.wait(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and whatever data holds at that moment is
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }

    private void doIsInterstitialAdLoaded(Json json, String adId) {
        synchronized (json) {
            InterstitialAd interstitialAd = mInterstitialAds.get(adId);
            if (interstitialAd != null) {
                json.put("isLoaded", true);
            }
            json.notifyAll();
        }
    }

    @Keep
    @JavascriptInterface
    public String destroyInterstitialAd(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doDestroyInterstitialAd(adId));
        }
        return null;
    }

    /**
     * Marks the id as destroyed before anything else, so an in-flight load is discarded. It then
     * unhooks and forgets a loaded ad, cancels a pending show of that same ad, and releases the
     * id's callbacks. Destroying an id whose load failed or never finished still marks it and
     * frees its callbacks.
     */
    private void doDestroyInterstitialAd(String adId) {
        mDestroyedAdIds.add(adId);
        InterstitialAd interstitialAd = mInterstitialAds.get(adId);
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(null);
            mInterstitialAds.remove(adId);

            // Compared by reference. The delayed show is cancelled and the overlay hidden only
            // when this ad is the one waiting, so destroying another interstitial leaves a pending
            // show intact.
            if (interstitialAd == mPendingInterstitialAd) {
                mMainHandler.removeCallbacks(mShowPendingInterstitialAdRunnable);
                mPendingInterstitialAd = null;
                if (mAdAlertInterstitialLayout != null) {
                    mAdAlertInterstitialLayout.setVisibility(View.GONE);
                }
            }
        }

        if (mAdLoadedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdLoadedCallbacks.get(adId));
            mAdLoadedCallbacks.remove(adId);
        }
        if (mAdFailedToLoadCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdFailedToLoadCallbacks.get(adId));
            mAdFailedToLoadCallbacks.remove(adId);
        }
        if (mAdOpenedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdOpenedCallbacks.get(adId));
            mAdOpenedCallbacks.remove(adId);
        }
        if (mAdClickedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdClickedCallbacks.get(adId));
            mAdClickedCallbacks.remove(adId);
        }
        if (mAdLeftApplicationCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdLeftApplicationCallbacks.get(adId));
            mAdLeftApplicationCallbacks.remove(adId);
        }
        if (mAdClosedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdClosedCallbacks.get(adId));
            mAdClosedCallbacks.remove(adId);
        }
        if (mAdFailedToShowCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdFailedToShowCallbacks.get(adId));
            mAdFailedToShowCallbacks.remove(adId);
        }
    }

    /**
     * Returns null without loading; createInterstitialAd has already requested the ad.
     */
    @Keep
    @JavascriptInterface
    public String loadInterstitialAd(Json json) {
        return null;
    }

    /**
     * Follows the same contract as createInterstitialAd, with a rewarded- prefix: the id returns
     * at once and the posted task starts loading immediately.
     */
    @Keep
    @JavascriptInterface
    public String createRewardedAd(Json json) {
        String adId;
        Json data = new Json();
        String adUnitId = json.getString("adUnitId");
        if (!TextUtils.isEmpty(adUnitId)) {
            adId = "rewarded-" + sAdId.getAndIncrement();
            data.put("adId", adId);
            runOnUiThread(() -> doCreateRewardedAd(adUnitId, adId));
        }
        return data.toString();
    }

    private void doCreateRewardedAd(String adUnitId, String adId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mGamePlayerActivity, adUnitId, adRequest,
            new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    // Same late-load guard as for interstitials, so a destroyed id never enters
                    // mRewardedAds.
                    if (mDestroyedAdIds.contains(adId)) {
                        return;
                    }
                    ad.setImmersiveMode(true);
                    ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            String adOpenedCallback = mAdOpenedCallbacks.get(adId);
                            if (adOpenedCallback != null) {
                                IwiJsBridgeUtils.callCallback(adOpenedCallback, false);
                            }
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            String adClosedCallback = mAdClosedCallbacks.get(adId);
                            if (adClosedCallback != null) {
                                IwiJsBridgeUtils.callCallback(adClosedCallback, false);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            String adFailedToShowCallback = mAdFailedToShowCallbacks.get(adId);
                            if (adFailedToShowCallback != null) {
                                Json data = new Json();
                                data.put("errCode", adError.getCode());
                                IwiJsBridgeUtils.callCallback(adFailedToShowCallback, data.toString(), false);
                            }
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            super.onAdImpression();
                        }

                        // Only the default handling runs here, so no clicked callback is looked up
                        // or fired for rewarded ads.
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    });

                    // Stored before JS is notified, so a loaded handler can call showRewardedAd or
                    // getRewardItem straight away.
                    mRewardedAds.put(adId, ad);

                    String adLoadedCallback = mAdLoadedCallbacks.get(adId);
                    if (adLoadedCallback != null) {
                        IwiJsBridgeUtils.callCallback(adLoadedCallback, false);
                    }
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    String adFailedToLoadCallback = mAdFailedToLoadCallbacks.get(adId);
                    if (adFailedToLoadCallback != null) {
                        Json data = new Json();
                        data.put("errCode", loadAdError.getCode());
                        IwiJsBridgeUtils.callCallback(adFailedToLoadCallback, data.toString(), false);
                    }
                }
            });
    }

    /**
     * Shows the ad immediately, with no overlay or delay, unlike interstitials; unknown ids are
     * ignored.
     */
    @Keep
    @JavascriptInterface
    public String showRewardedAd(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doShowRewardedAd(adId));
        }
        return null;
    }

    private void doShowRewardedAd(String adId) {
        RewardedAd rewardedAd = mRewardedAds.get(adId);
        if (rewardedAd != null) {
            // The reward listener is passed with each show and reads the callback map only when
            // the reward is earned, so a callback registered or replaced after show still receives
            // it. JS gets {type, amount} copied from the RewardItem.
            rewardedAd.show(mGamePlayerActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    String userEarnedRewardCallback = mUserEarnedRewardCallbacks.get(adId);
                    if (userEarnedRewardCallback != null) {
                        Json data = new Json();
                        data.put("type", rewardItem.getType());
                        data.put("amount", rewardItem.getAmount());
                        IwiJsBridgeUtils.callCallback(userEarnedRewardCallback, data.toString(), false);
                    }
                }
            });
        }
    }

    /**
     * Returns null without loading; createRewardedAd has already requested the ad.
     */
    @Keep
    @JavascriptInterface
    public String loadRewardedAd(Json json) {
        return null;
    }

    /**
     * Reports the reward type and amount that a loaded ad offers, which is available before any
     * show, through the success callback. The fail callback covers empty, unknown or
     * not-yet-loaded ids.
     */
    @Keep
    @JavascriptInterface
    public String getRewardItem(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doGetRewardItem(adId, json));
        } else {
            Json data = new Json();
            data.put("errMsg", "adId is required.");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
        return null;
    }

    private void doGetRewardItem(String adId, Json json) {
        RewardedAd rewardedAd = mRewardedAds.get(adId);
        if (rewardedAd != null) {
            RewardItem rewardItem = rewardedAd.getRewardItem();
            Json data = new Json();
            // A null reward item is reported as an ad that has not yet loaded.
            if (rewardItem != null) {
                data.put("type", rewardItem.getType());
                data.put("amount", rewardItem.getAmount());
                IwiJsBridgeUtils.successCallback(json, data.toString());
            } else {
                data.put("errMsg", "RewardedAd has not yet loaded.");
                IwiJsBridgeUtils.failCallback(json, data.toString());
            }
        } else {
            Json data = new Json();
            data.put("errMsg", "Not found rewardedAd of id(" + adId + ").");
            IwiJsBridgeUtils.failCallback(json, data.toString());
        }
    }

    /**
     * Uses the same 100 ms wait-and-notify handshake as isInterstitialAdLoaded, checking
     * mRewardedAds instead.
     */
    @Keep
    @JavascriptInterface
    public String isRewardedAdLoaded(Json json) {
        Json data = new Json();
        data.put("isLoaded", false);
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doIsRewardedAdLoaded(data, adId));

            synchronized (data) {
                try {
                    data.wait(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }

    private void doIsRewardedAdLoaded(Json json, String adId) {
        synchronized (json) {
            RewardedAd RewardedAd = mRewardedAds.get(adId);
            if (RewardedAd != null) {
                json.put("isLoaded", true);
            }
            json.notifyAll();
        }
    }

    @Keep
    @JavascriptInterface
    public String destroyRewardedAd(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            runOnUiThread(() -> doDestroyRewardedAd(adId));
        }
        return null;
    }

    /**
     * Forgets the ad and releases all eight callback maps for the id, the reward map included,
     * since a rewarded id may have registrations in any of them.
     */
    private void doDestroyRewardedAd(String adId) {
        // Marked first, so a load that finishes later is dropped.
        mDestroyedAdIds.add(adId);
        RewardedAd rewardedAd = mRewardedAds.get(adId);
        if (rewardedAd != null) {
            mRewardedAds.remove(adId);
        }

        if (mAdLoadedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdLoadedCallbacks.get(adId));
            mAdLoadedCallbacks.remove(adId);
        }
        if (mAdFailedToLoadCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdFailedToLoadCallbacks.get(adId));
            mAdFailedToLoadCallbacks.remove(adId);
        }
        if (mAdOpenedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdOpenedCallbacks.get(adId));
            mAdOpenedCallbacks.remove(adId);
        }
        if (mAdClickedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdClickedCallbacks.get(adId));
            mAdClickedCallbacks.remove(adId);
        }
        if (mAdLeftApplicationCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdLeftApplicationCallbacks.get(adId));
            mAdLeftApplicationCallbacks.remove(adId);
        }
        if (mAdClosedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdClosedCallbacks.get(adId));
            mAdClosedCallbacks.remove(adId);
        }
        if (mAdFailedToShowCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdFailedToShowCallbacks.get(adId));
            mAdFailedToShowCallbacks.remove(adId);
        }
        if (mUserEarnedRewardCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mUserEarnedRewardCallbacks.get(adId));
            mUserEarnedRewardCallbacks.remove(adId);
        }
    }

    /**
     * Registers or replaces the JS callback fired when this id's ad loads, releasing the previous
     * callback id in IwiJsBridgeUtils first. Any id string is accepted, even one not created yet,
     * which lets JS subscribe between a create call returning and the load completing. An empty
     * adId or a missing callback id is ignored.
     */
    @Keep
    @JavascriptInterface
    public String onAdLoaded(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            String callback = IwiJsBridgeUtils.getCallbackCallbackId(json);
            if (!TextUtils.isEmpty(callback)) {
                // Locking the synchronized map's own monitor makes the check, release and put a
                // single step, so two concurrent registrations cannot both skip releasing the old
                // callback.
                synchronized (mAdLoadedCallbacks) {
                    if (mAdLoadedCallbacks.containsKey(adId)) {
                        IwiJsBridgeUtils.removeJsCallback(mAdLoadedCallbacks.get(adId));
                    }
                    mAdLoadedCallbacks.put(adId, callback);
                }
            }
        }
        return null;
    }

    /**
     * Same replace-and-release registration for load failures; the callback receives {errCode}.
     */
    @Keep
    @JavascriptInterface
    public String onAdFailedToLoad(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            String callback = IwiJsBridgeUtils.getCallbackCallbackId(json);
            if (!TextUtils.isEmpty(callback)) {
                synchronized (mAdFailedToLoadCallbacks) {
                    if (mAdFailedToLoadCallbacks.containsKey(adId)) {
                        IwiJsBridgeUtils.removeJsCallback(mAdFailedToLoadCallbacks.get(adId));
                    }
                    mAdFailedToLoadCallbacks.put(adId, callback);
                }
            }
        }
        return null;
    }

    /**
     * Registration for the opened event, fired by banner onAdOpened and by
     * onAdShowedFullScreenContent for full-screen ads.
     */
    @Keep
    @JavascriptInterface
    public String onAdOpened(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            String callback = IwiJsBridgeUtils.getCallbackCallbackId(json);
            if (!TextUtils.isEmpty(callback)) {
                synchronized (mAdOpenedCallbacks) {
                    if (mAdOpenedCallbacks.containsKey(adId)) {
                        IwiJsBridgeUtils.removeJsCallback(mAdOpenedCallbacks.get(adId));
                    }
                    mAdOpenedCallbacks.put(adId, callback);
                }
            }
        }
        return null;
    }

    /**
     * Registration for clicks; the banner and interstitial listeners fire it, but the rewarded
     * listener does not.
     */
    @Keep
    @JavascriptInterface
    public String onAdClicked(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            String callback = IwiJsBridgeUtils.getCallbackCallbackId(json);
            if (!TextUtils.isEmpty(callback)) {
                synchronized (mAdClickedCallbacks) {
                    if (mAdClickedCallbacks.containsKey(adId)) {
                        IwiJsBridgeUtils.removeJsCallback(mAdClickedCallbacks.get(adId));
                    }
                    mAdClickedCallbacks.put(adId, callback);
                }
            }
        }
        return null;
    }

    @Keep
    @JavascriptInterface
    public String onAdLeftApplication(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            String callback = IwiJsBridgeUtils.getCallbackCallbackId(json);
            if (!TextUtils.isEmpty(callback)) {
                synchronized (mAdLeftApplicationCallbacks) {
                    if (mAdLeftApplicationCallbacks.containsKey(adId)) {
                        IwiJsBridgeUtils.removeJsCallback(mAdLeftApplicationCallbacks.get(adId));
                    }
                    mAdLeftApplicationCallbacks.put(adId, callback);
                }
            }
        }
        return null;
    }

    /**
     * Registration for the closed event, fired by banner onAdClosed and by the dismissal of
     * full-screen ads.
     */
    @Keep
    @JavascriptInterface
    public String onAdClosed(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            String callback = IwiJsBridgeUtils.getCallbackCallbackId(json);
            if (!TextUtils.isEmpty(callback)) {
                synchronized (mAdClosedCallbacks) {
                    if (mAdClosedCallbacks.containsKey(adId)) {
                        IwiJsBridgeUtils.removeJsCallback(mAdClosedCallbacks.get(adId));
                    }
                    mAdClosedCallbacks.put(adId, callback);
                }
            }
        }
        return null;
    }

    /**
     * Registration for show failures of interstitial and rewarded ads; the callback receives
     * {errCode}.
     */
    @Keep
    @JavascriptInterface
    public String onAdFailedToShow(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            String callback = IwiJsBridgeUtils.getCallbackCallbackId(json);
            if (!TextUtils.isEmpty(callback)) {
                synchronized (mAdFailedToShowCallbacks) {
                    if (mAdFailedToShowCallbacks.containsKey(adId)) {
                        IwiJsBridgeUtils.removeJsCallback(mAdFailedToShowCallbacks.get(adId));
                    }
                    mAdFailedToShowCallbacks.put(adId, callback);
                }
            }
        }
        return null;
    }

    /**
     * Registration for the reward event, read when a shown rewarded ad grants its reward; the
     * callback receives {type, amount}.
     */
    @Keep
    @JavascriptInterface
    public String onUserEarnedReward(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId)) {
            String callback = IwiJsBridgeUtils.getCallbackCallbackId(json);
            if (!TextUtils.isEmpty(callback)) {
                synchronized (mUserEarnedRewardCallbacks) {
                    if (mUserEarnedRewardCallbacks.containsKey(adId)) {
                        IwiJsBridgeUtils.removeJsCallback(mUserEarnedRewardCallbacks.get(adId));
                    }
                    mUserEarnedRewardCallbacks.put(adId, callback);
                }
            }
        }
        return null;
    }

    /**
     * Releases and forgets the loaded callback for the id. An empty or unregistered id is a no-op.
     */
    @Keep
    @JavascriptInterface
    public String offAdLoaded(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId) && mAdLoadedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdLoadedCallbacks.get(adId));
            synchronized (mAdLoadedCallbacks) {
                mAdLoadedCallbacks.remove(adId);
            }
        }
        return null;
    }

    @Keep
    @JavascriptInterface
    public String offAdFailedToLoad(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId) && mAdFailedToLoadCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdFailedToLoadCallbacks.get(adId));
            synchronized (mAdFailedToLoadCallbacks) {
                mAdFailedToLoadCallbacks.remove(adId);
            }
        }
        return null;
    }

    @Keep
    @JavascriptInterface
    public String offAdOpened(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId) && mAdOpenedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdOpenedCallbacks.get(adId));
            synchronized (mAdOpenedCallbacks) {
                mAdOpenedCallbacks.remove(adId);
            }
        }
        return null;
    }

    @Keep
    @JavascriptInterface
    public String offAdClicked(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId) && mAdClickedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdClickedCallbacks.get(adId));
            synchronized (mAdClickedCallbacks) {
                mAdClickedCallbacks.remove(adId);
            }
        }
        return null;
    }

    @Keep
    @JavascriptInterface
    public String offAdLeftApplication(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId) && mAdLeftApplicationCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdLeftApplicationCallbacks.get(adId));
            synchronized (mAdLeftApplicationCallbacks) {
                mAdLeftApplicationCallbacks.remove(adId);
            }
        }
        return null;
    }

    @Keep
    @JavascriptInterface
    public String offAdClosed(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId) && mAdClosedCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdClosedCallbacks.get(adId));
            synchronized (mAdClosedCallbacks) {
                mAdClosedCallbacks.remove(adId);
            }
        }
        return null;
    }

    @Keep
    @JavascriptInterface
    public String offAdFailedToShow(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId) && mAdFailedToShowCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mAdFailedToShowCallbacks.get(adId));
            synchronized (mAdFailedToShowCallbacks) {
                mAdFailedToShowCallbacks.remove(adId);
            }
        }
        return null;
    }

    /**
     * Same unregister pattern for the reward callback; a later reward event finds no entry and
     * sends nothing.
     */
    @Keep
    @JavascriptInterface
    public String offUserEarnedReward(Json json) {
        String adId = json.getString("adId");
        if (!TextUtils.isEmpty(adId) && mUserEarnedRewardCallbacks.containsKey(adId)) {
            IwiJsBridgeUtils.removeJsCallback(mUserEarnedRewardCallbacks.get(adId));
            synchronized (mUserEarnedRewardCallbacks) {
                mUserEarnedRewardCallbacks.remove(adId);
            }
        }
        return null;
    }

    /**
     * Delegates to Activity.runOnUiThread, which runs the task at once when already on the UI
     * thread and posts it otherwise. A bridge call made on the UI thread therefore finishes its
     * view work before returning.
     */
    private void runOnUiThread(Runnable runnable) {
        mGamePlayerActivity.runOnUiThread(runnable);
    }

    // ==================== implements ActivityLifecycleCallbacks ====================  //
    
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    /**
     * Resumes every banner. If the overlay is still visible, it restarts the full three-second
     * countdown that onActivityPaused cancelled; when no ad is pending, the runnable finds null
     * and does nothing.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        for (AdView adView : mBannerAds.values()) {
            adView.resume();
        }
        if (mAdAlertInterstitialLayout != null && mAdAlertInterstitialLayout.getVisibility() == View.VISIBLE) {
            mMainHandler.postDelayed(mShowPendingInterstitialAdRunnable, 3000L);
        }
    }

    /**
     * Pauses every banner and cancels the delayed show, so the interstitial does not open while
     * the activity is paused. The overlay stays visible, which is how onActivityResumed knows to
     * post the show again.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        for (AdView adView : mBannerAds.values()) {
            adView.pause();
        }
        mMainHandler.removeCallbacks(mShowPendingInterstitialAdRunnable);
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    /**
     * Tears down all ads and releases every registered JS callback. Banner views are destroyed and
     * detached, while interstitial and rewarded ads only lose their full-screen callbacks.
     * Afterwards every ad and callback map is empty, so ids issued earlier are unknown to all
     * later calls.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        for (AdView adView : mBannerAds.values()) {
            adView.setAdListener(null);
            adView.destroy();
        }
        mBannerAds.clear();
        for (ViewGroup container : mBannerAdContainers.values()) {
           mGamePlayerActivity.getFrameLayout().removeView(container);
        }
        mBannerAdContainers.clear();
        for (InterstitialAd interstitialAd : mInterstitialAds.values()) {
            interstitialAd.setFullScreenContentCallback(null);
        }
        mInterstitialAds.clear();
        for (RewardedAd rewardedAd : mRewardedAds.values()) {
            rewardedAd.setFullScreenContentCallback(null);
        }
        mRewardedAds.clear();

        // Each callback id is released in IwiJsBridgeUtils before its map is cleared, one map at a
        // time.
        for (String callback : mAdLoadedCallbacks.values()) {
            IwiJsBridgeUtils.removeJsCallback(callback);
        }
        mAdLoadedCallbacks.clear();
        for (String callback : mAdFailedToLoadCallbacks.values()) {
            IwiJsBridgeUtils.removeJsCallback(callback);
        }
        mAdFailedToLoadCallbacks.clear();
        for (String callback : mAdOpenedCallbacks.values()) {
            IwiJsBridgeUtils.removeJsCallback(callback);
        }
        mAdOpenedCallbacks.clear();
        for (String callback : mAdClickedCallbacks.values()) {
            IwiJsBridgeUtils.removeJsCallback(callback);
        }
        mAdClickedCallbacks.clear();
        for (String callback : mAdLeftApplicationCallbacks.values()) {
            IwiJsBridgeUtils.removeJsCallback(callback);
        }
        mAdLeftApplicationCallbacks.clear();
        for (String callback : mAdClosedCallbacks.values()) {
            IwiJsBridgeUtils.removeJsCallback(callback);
        }
        mAdClosedCallbacks.clear();
        for (String callback : mAdFailedToShowCallbacks.values()) {
            IwiJsBridgeUtils.removeJsCallback(callback);
        }
        mAdFailedToShowCallbacks.clear();
        for (String callback : mUserEarnedRewardCallbacks.values()) {
            IwiJsBridgeUtils.removeJsCallback(callback);
        }
        mUserEarnedRewardCallbacks.clear();
    }

}
