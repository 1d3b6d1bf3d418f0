/*
 * Shows the kid-selection screen: a horizontally paged grid with up to four kid tiles per page, a
 * background from the custom login config, an optional call button, a banner ad for unpaid
 * accounts and a first-run showcase tour. Tapping a tile opens the kid home page directly, asks
 * for the kid's pattern or number password through a result-returning activity, or opens a rest
 * page when the kid is over the time limit or time-locked. The lifecycle callbacks share state
 * with TimeLimitService and AppFilterService. onStart and onNewIntent stop time tracking unless
 * timeLimitStopPending was cleared by a successful login, and onResume schedules the app filter
 * once the required permissions allow it. Billing callbacks update the global account type, and
 * EventBus sync events, received only between onStart and onStop, reload the kid list and rebuild
 * the pages.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.Purchase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.music.MusicService;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidImageArray;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.beans.custom.LoginBean;
import com.ralnoro.iwawahome2.enums.Account;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidSyncedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidTimeLockDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidTimeLockSyncedEvent;
import com.ralnoro.iwawahome2.realtime.events.TimeLimitsSyncedEvent;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.iwawahome2.ui.widget.CircleImageView;
import com.ralnoro.utils.NetworkUtils;
import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.UltraViewPagerIndicator;

import app.billing.BillingManager;
import app.config.xml.ActivityRouter;
import app.config.xml.AlbumPaths;
import app.config.xml.AvatarLoader;
import app.config.xml.ZalvovexHomeApplication;
import app.config.xml.KidSyncThread;
import app.config.xml.PrefsUtils;
import app.config.xml.PurchaseChecker;
import app.config.xml.StorageVolumes;
import app.config.xml.TimeLimitUtils;
import app.register2.RegisterConfig2;
import app.sync.AuthManager;
import app.util.TextUtil;
import app.util2.AppUtils;
import common.AppContextHolder;
import uk.co.deanwild.materialshowcaseview.target.ViewTarget;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseTooltip;

/**
 * The activity is also the BillingManager listener, so purchase updates and restores arrive here
 * while billingManager is alive; it is created in onCreate and released in onDestroy.
 */
public class KidLoginPageActivity extends HomeBaseActivity3 implements BillingManager.BillingManagerListener {
    public ImageButton phoneCallButton;
    /**
     * Raw list of Kid objects from the data manager. It is reloaded in bindViews and on kid sync
     * and delete events, and the pager adapter reads it for both the page count and the tile
     * contents.
     */
    public ArrayList kids;
    public KidLoginPagerAdapter pagerAdapter;
    public UltraViewPager viewPager;
    public RelativeLayout loginBgLayout;
    /**
     * Index of the kid whose tile is drawn pressed when its page is built; -1 means none, and both
     * onPause and a tile click reset it to -1.
     */
    public int pressedIndex = -1;
    /**
     * When true, the next onStart or onNewIntent saves usage and stops TimeLimitService. A
     * successful password result clears it so the service just started survives that one return,
     * after which the flag is set back to true.
     */
    public boolean timeLimitStopPending = true;
    public ImageView loginShowcaseView;
    public boolean showcaseShown = false;
    public ViewGroup adContainer;
    public AdView adView;
    /**
     * Set after a successful password result, so the following onResume only resumes the ad. The
     * launcher check, pager refresh, billing connect and filter scheduling are skipped that once.
     */
    public boolean skipNextResume = false;
    public AdRequest adRequest;
    /**
     * Static, so it spans activity instances; onStart clears it on the first start.
     */
    public static boolean firstLaunch = true;
    /**
     * Cached result of ApplicationImpl.isPaidAccount(). onCreate uses it to decide whether an ad
     * is requested, and it is refreshed after each purchase update.
     */
    public boolean paidAccount;
    public LoginBean loginBean;

    public BillingManager billingManager;

    @Override
    public final void onBillingResult(com.android.billingclient.api.BillingResult result) {
    }

    @Override
    public final void onPurchaseUpdated(Purchase purchase) {
        // Each product in the purchase is mapped to an account type and a saved marker; an empty
        // product list leaves the account type as it was.
        List<String> skuList = purchase.getProducts();
        if (skuList.size() > 0) {
            for(String sku:skuList) {
                switch (sku) {
                    // The ad-removal product only raises a non-premium account to PLUS and never
                    // lowers a PREMIUM one; every other listed product sets PREMIUM.
                    case "iwawahome.no_more_ads":
                        if (ApplicationImpl.accountType != Account.PREMIUM) {
                            ApplicationImpl.accountType = Account.PLUS;
                        }
                        PurchaseChecker.savePref(KidLoginPageActivity.this, "NO_MORE_ADS");
                        break;
                    case "iwawahome.subscription.premium.monthly":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(KidLoginPageActivity.this, "SUBS_PREMIUM_MONTHLY");
                        break;
                    case "iwawahome.subscription.premium.yearly":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(KidLoginPageActivity.this, "SUBS_PREMIUM_YEARLY");
                        break;
                    case "iwawahome.inapp.premium.lifetime":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(KidLoginPageActivity.this, "INAPPS_PREMIUM_LIFETIME");
                        break;
                    case "iwawahome.com.ralnoro.gamepack.minigame1":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(KidLoginPageActivity.this, "GAMEPACK_MINIGAME1");
                        break;
                    case "iwawahome.2baby.no_more_ads":
                        ApplicationImpl.accountType = Account.PREMIUM;
                        PurchaseChecker.savePref(KidLoginPageActivity.this, "TWOBABY_NO_MORE_ADS");
                        break;
                    default:
                        break;
                }
            }
        }
        // Re-evaluated after all products are applied, so a banner already on screen is hidden as
        // soon as the account counts as paid.
        paidAccount = ApplicationImpl.isPaidAccount();
        if(paidAccount && adContainer!=null){
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPurchasesRestored(ArrayList pList) {
        // The account type is rebuilt from scratch. It starts as BASIC; the verified lifetime
        // marker gives PREMIUM, or failing that the offline-registration flag gives PLUS.
        ApplicationImpl.accountType = Account.BASIC;
        if(PurchaseChecker.hasVerifiedPref(KidLoginPageActivity.this, "enterprise.premium.lifetime")) {
            ApplicationImpl.accountType = Account.PREMIUM;
        } else {
            if(PrefsUtils.getBoolean2(KidLoginPageActivity.this, "pref_offline_registered")){
                ApplicationImpl.accountType = Account.PLUS;
            }
        }
        // Only the monthly and yearly subscription markers are cleared; the other markers written
        // by onPurchaseUpdated stay saved.
        PurchaseChecker.removePref(KidLoginPageActivity.this, "SUBS_PREMIUM_MONTHLY");
        PurchaseChecker.removePref(KidLoginPageActivity.this, "SUBS_PREMIUM_YEARLY");
    }

    @Override
    public final void bindViews() {
        super.bindViews();
        loginBgLayout = findViewById(R.id.rl_login_bg);
        loginShowcaseView = findViewById(R.id.mIvShowcaseviewLogin);
        phoneCallButton = findViewById(R.id.ibtn_phone_call);

        // The call button appears only when the setting is on, the device has a telephony radio
        // (phone type other than NONE) and a phone setting exists. The stored value is split on
        // '/' and the parts go to the click listener, e.g. "a/b" gives two fields.
        boolean displayPhone = getDataManager().getBooleanSetting("key_display_phone");
        boolean hasPhone = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        if(hasPhone && displayPhone){
            String value = getDataManager().getSetting("key_app_phone");
            if (value != null) {
                final String[] fields = value.split("/");
                phoneCallButton.setVisibility(View.VISIBLE);
                phoneCallButton.setSoundEffectsEnabled(false);
                phoneCallButton.setOnClickListener(new LaunchOrSignInListener(this, fields, 0));
            }
        }

        // bindViews also runs from onNewIntent, so the kid list is reloaded on each call. With no
        // kids the activity finishes and the pager setup below is skipped.
        kids = getDataManager().getAllKids();

        if (kids == null || kids.isEmpty()) {
            finish();
            return;
        }

        // A pending login-mask flag is turned into a pending login-tutorial flag, and any
        // in-tutorial flag is cleared on reaching this screen.
        if (PrefsUtils.getBoolean2(this, "pref_show_login_mask")) {
            PrefsUtils.putBoolean(this, "pref_show_login_mask", false);
            PrefsUtils.putBoolean(this, "pref_show_login_tutorial", true);
        }

        if(PrefsUtils.getBoolean2(this, "pref_in_tutorial")){
            PrefsUtils.putBoolean(this, "pref_in_tutorial", false);
        }

        // The pager and adapter are created only once; later calls reuse them and rely on
        // notifyPagerChanged to rebuild the pages. An offscreen limit of 5 keeps up to five pages
        // on each side of the current one alive.
        if (viewPager == null) {
            viewPager = findViewById(R.id.ultra_viewpager);
            viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
            viewPager.getViewPager().setOffscreenPageLimit(5);
            pagerAdapter = new KidLoginPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new KidLoginPageChangeListener(this));
        }

        // Runs on every call because the page count may have changed with the reloaded kid list.
        updateIndicator();

    }

    /** Opens the pager built by bindViews on its first page; with no kids there is no pager. */
    public final void setupViewPager() {
        if (viewPager != null && pagerAdapter.getCount() > 0) {
            viewPager.setCurrentItem(0);
        }
    }

    public final void updateIndicator() {
        // remove the current indicator
        if(viewPager.getIndicator() != null){
            viewPager.disableIndicator();
        }
        // Dots are shown only for two or more pages. For example, five kids give two pages and get
        // an indicator, while four kids give one page and get none.
        if(pagerAdapter.getCount() > 1) {
            viewPager.initIndicator();
            UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;

            UltraViewPagerIndicator indicator = viewPager.getIndicator();
            indicator.setOrientation(orientation);
            indicator.setFocusColor(Color.GREEN);
            indicator.setNormalColor(Color.WHITE);
            // Sizes are given in dp and converted to pixels for the current display: a 5 dp dot
            // radius and a 32 dp bottom margin.
            indicator.setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            viewPager.getIndicator().setGravity(Gravity.CENTER | Gravity.BOTTOM);

            //set style of indicators
            viewPager.getIndicator().setMargin(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));

            //set the indicator you created
            viewPager.getIndicator().build();
        }
    }

    /**
     * Sets the login background from the config bean. With a null bean, the background from the
     * layout is kept.
     */
    public final void applyBackground(LoginBean bean) {
        if (bean == null) {
            Point windowSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(windowSize);
            return;
        }

        String bgPngUrl = null;
        // The image path is chosen by orientation. A value with both a scheme and a host is read
        // as an asset inside the package named by the host; anything else is treated as a local
        // file path.
        if (isPortrait()) {
            bgPngUrl = bean.getPortraitImageFile();
        } else {
            bgPngUrl = bean.getLandscapeImageFile();
        }
        // A null or malformed path makes URI parsing throw; the exception is caught and the
        // background is left unchanged.
        try {
            URI uri = new URI(bgPngUrl);
            if (uri.getScheme() != null && uri.getHost() != null) {
                loadBackgroundFromPackage(uri.getHost(), uri.getPath());
            } else {
                File bgPngFile = new File(bgPngUrl);
                // A missing file leaves the background unchanged.
                if (!bgPngFile.exists()) {
                    Point windowSize = new Point();
                    getWindowManager().getDefaultDisplay().getSize(windowSize);
                } else {
                    BitmapDrawable bg = null;
                    // If reading or decoding fails, bg stays null and the setBackground call below
                    // clears the background.
                    try (FileInputStream bgStream = new FileInputStream(bgPngFile)) {
                        Bitmap bitmap = BitmapFactory.decodeStream(bgStream);
                        bg = new BitmapDrawable(bitmap);
                    } catch (Exception ie) {
                    }
                    loginBgLayout.setBackground(bg);
                }
            }
        } catch (Exception use) {
        }
    }

    public final void loadBackgroundFromPackage(String packageName, String uri) {
        try {
            InputStream inputStream;
            // CONTEXT_IGNORE_SECURITY lets a context be created for another installed package so
            // its assets can be opened. The asset name drops the leading '/' of the URI path, e.g.
            // "/bg/login.png" becomes "bg/login.png". A missing package or asset is logged and the
            // background stays as it was.
            Context packageContext = createPackageContext(packageName, CONTEXT_IGNORE_SECURITY);
            inputStream = packageContext.getResources().getAssets().open(uri.substring(1));
            loginBgLayout.setBackground(new BitmapDrawable(BitmapFactory.decodeStream(inputStream)));
            inputStream.close();
        } catch (Exception e) {
            System.out.println("e1:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with the listed codes are handled here; cancelled results and
        // other codes go to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 1002 is the code the tile click uses for the kid password screens. On success
                // time tracking starts, the stop flag is cleared so the next return does not stop
                // the service, and the following onResume is skipped.
                case 1002:
                    timeLimitStopPending = false;
                    Log.d("KidLoginPageActivity", "6startService--false");
                    TimeLimitService.start(getApplicationContext(), false);
                    skipNextResume = true;
                    openPage("kid_home_page");
                    return;
                // 1003 also zeroes the stored session length before starting the service with
                // true.
                case 1003:
                    timeLimitStopPending = false;
                    PrefsUtils.putInt(getApplicationContext(), 0, "pref_time_limit_session_length");
                    Log.d("KidLoginPageActivity", "7startService--true");
                    TimeLimitService.start(getApplicationContext(), true);
                    openPage("kid_home_page");
                    return;
                // Storing BACKTOANDROID makes a later onCreate of this activity finish
                // immediately.
                case 1004:
                    AppFilterService.stop(getApplicationContext());
                    PrefsUtils.setHomeArea(this, HomeArea.BACKTOANDROID.toString());
                    openPage("homepage");
                    return;
                // 1005 only stops app filtering and stays on this screen.
                case 1005:
                    AppFilterService.stop(getApplicationContext());
                    return;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("mac："+ NetworkUtils.getMacAddress());
        skipNextResume = false;
        paidAccount = ApplicationImpl.isPaidAccount();
        // If the stored home area is BACKTOANDROID, this screen closes at once instead of showing
        // the login page.
        if(PrefsUtils.getHomeArea(this) == HomeArea.BACKTOANDROID){
            finish();
            return;
        }
        PrefsUtils.setHomeArea(this, HomeArea.LOGINHOME.toString());
        setContentView(R.layout.activity_kidlogin_main);
        // The application becomes the time-up listener only when no listener is set, so an
        // existing one is not replaced.
        if ( TimeLimitService.timeUpListener == null) {
            TimeLimitService.timeUpListener = (ApplicationImpl) getApplication();
        }
        bindViews();

        billingManager = new BillingManager(this, this);

        // On a fresh start the login config comes from the custom settings. After recreation, the
        // copy stored by onSaveInstanceState is restored instead. Either value may be null, which
        // applyBackground accepts.
        if(savedInstanceState == null){
            CustomBean custom =  CustomUtils.getInstance().getCustom();
            loginBean = (custom == null || custom.getLogin() == null)?null: custom.getLogin();
            applyBackground(loginBean);
        }else{
            loginBean = (LoginBean)savedInstanceState.getSerializable("mLoginBean");
            applyBackground(loginBean);
        }

        setupViewPager();

        String albumRoot = AlbumPaths.ROOT;
        // While the environment version in the shared preferences is 0, every create discovers
        // storage volumes and starts KidSyncThread with the current kids if there are any.
        if (getSharedPreferences("zalvoVexHome2_preferences", MODE_MULTI_PROCESS).getInt("pref_environment_version", 0)
                == 0) {
            ArrayList kids = ((CrashHandlerApplication)getApplicationContext()).getDataManager().getAllKids();
            StorageVolumes.discoverVolumes(this);
            if (kids != null && !kids.isEmpty()) {
                new KidSyncThread(kids, this).start();
            }
        }

        // A banner is requested only for unpaid accounts with a network connection and no register
        // config; the extras bundle asks AdMob for ads rated G.
        if (!paidAccount && NetworkUtils.isNetworkAvailable(getApplicationContext()) && !RegisterConfig2.hasRegisterConfig()) {
            adView = findViewById(R.id.ad_view);
            adContainer = findViewById(R.id.ad_container);

            Bundle adUnity = TextUtil.bundleOf("max_ad_content_rating", "G");

            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adUnity).build();
            adView.setAdListener(new KidLoginAdListener(this));
            adView.loadAd(adRequest);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // The ad view and billing manager are released and nulled, so the null checks in the other
        // callbacks skip them.
        if(adView != null){
            adView.destroy();
            adView = null;
        }

        if (billingManager != null) {
            billingManager.release();
            billingManager = null;
        }
    }

    /**
     * Sync events arrive only while the activity is registered, between onStart and onStop. The
     * kid list is reloaded before the indicator is rebuilt, so the dot count matches the new page
     * count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidSyncedEvent event) {
        kids = getDataManager().getAllKids();
        updateIndicator();
        notifyPagerChanged();
    }

    /**
     * Because getItemPosition returns POSITION_NONE, this discards and rebuilds every page, which
     * refreshes names, avatars and time-up markers.
     */
    public final void notifyPagerChanged(){
        if(viewPager != null && viewPager.getViewPager().getAdapter() != null)
            viewPager.getViewPager().getAdapter().notifyDataSetChanged();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("KidLoginPageActivity", " login===> " + event.getKeyCode());
        // Back is always consumed, so it never leaves this screen. When the number login layout is
        // showing, back only hides it and turns off reset-password mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (numberLoginLayout.isShowing()) {
                numberLoginLayout.setVisibility(View.INVISIBLE);
                numberLoginLayout.setIsResetPassword(false);
                return true;
            } else {
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Returning to this screen stops music playback.
        if (MusicService.isRunning()) {
            MusicService.instance.stopMusic();
        }
        // Uses the same stop logic as onStart. Unless a successful login just cleared the flag,
        // usage is saved, TimeLimitService is stopped and the running flag is cleared; a failed
        // save is logged and the stop still happens. Otherwise the flag is re-armed for the next
        // return.
        if (timeLimitStopPending) {
            try {
                TimeLimitService service = TimeLimitService.instance;
                if (service != null) {
                    service.saveUsage();
                }
            } catch (Exception use) {
                use.printStackTrace();
            }
            TimeLimitService.stop(getApplicationContext());
            PrefsUtils.putBoolean(getApplicationContext(), "pref_time_limit_running", false);
        } else {
            timeLimitStopPending = true;
        }
        PrefsUtils.setHomeArea(this, HomeArea.LOGINHOME.toString());
        // bindViews reloads the kids and the indicator; the existing pager is kept and its pages
        // are rebuilt.
        bindViews();
        notifyPagerChanged();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Resetting the pressed index here means pages rebuilt after returning show no tile as
        // pressed.
        pressedIndex = -1;
        if(adView!=null)adView.pause();
    }
    @Override
    public final void onResume() {
        super.onResume();
        System.out.println("login-----onResume");
        if(adView!=null)adView.resume();

        // Right after a successful password result, only the ad is resumed; the remaining work
        // waits for the next resume.
        if(skipNextResume) {
            skipNextResume = false;
            return;
        }

        checkLauncherDefault();
        notifyPagerChanged();

        // Billing reconnects only when its connection state is 0.
        if (billingManager != null) {
            if(billingManager.connectionState == 0) {
                billingManager.connect();
            }
        }
        // The login kid id pref is removed on every full resume.
        PrefsUtils.removePref(this, "pref_login_kid_id");

        // Message 1929, delayed by 300 ms, lets handler decide whether app filtering and the
        // showcase start.
        handler.sendEmptyMessageDelayed(1929, 300L);

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mLoginBean", loginBean);
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (MusicService.isRunning()) {
            MusicService.instance.stopMusic();
        }
        if (timeLimitStopPending) {
            try {
                TimeLimitService service = TimeLimitService.instance;
                if (service != null) {
                    service.saveUsage();
                }
            } catch (Exception use) {
                use.printStackTrace();
            }
            TimeLimitService.stop(getApplicationContext());
            PrefsUtils.putBoolean(getApplicationContext(), "pref_time_limit_running", false);
        } else {
            timeLimitStopPending = true;
        }
        notifyPagerChanged();

        if(firstLaunch){
            firstLaunch = false;
        }
        // This registration pairs with the unregister in onStop, so EventBus events are handled
        // only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From Android O on, a still-queued filterRunnable is cancelled so the filter is not
            // started after the screen stops.
            handler.removeCallbacks(filterRunnable);
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidDeletedEvent event) {
        kids = getDataManager().getAllKids();
        updateIndicator();
        notifyPagerChanged();
    }
    /**
     * Time-lock and time-limit changes leave the kid list as it is, so only the pages are rebuilt
     * to refresh their time-up markers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidTimeLockDeletedEvent event) {
        notifyPagerChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidTimeLockSyncedEvent event) {
        notifyPagerChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeLimitsSyncedEvent event) {
        notifyPagerChanged();
    }

    /**
     * Created with the activity on the main thread, so messages run there; showShowcase also uses
     * it to schedule its own retries.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1110 is the retry message showShowcase posts while its target views are missing.
                case 1110:
                    showShowcase();
                    break;
                // At least one of app blocking or home-button lock must be on. With blocking on,
                // usage access must be granted or unsupported; with the home lock on, this app
                // must be the default launcher. For example, home lock on, blocking off and
                // default launcher set passes; blocking on without usage access on a supporting
                // device starts nothing.
                case 1929:
                    // start filtering and the tutorial only once the required permissions are granted
                    if (((ApplicationImpl.blockUnapprovedApps  || ApplicationImpl.lockHomeButtonEnabled) && (!ApplicationImpl.blockUnapprovedApps || usageAccessGranted || !usageAccessSupported) &&(!ApplicationImpl.lockHomeButtonEnabled || isLauncherDefault))) {

                        // From Android Q on, one more check applies: overlay permission, being the
                        // default launcher, or blocking turned off.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            if (Settings.canDrawOverlays(KidLoginPageActivity.this) || isLauncherDefault || !ApplicationImpl.blockUnapprovedApps) {
                                handler.post(filterRunnable);
                                showShowcase();
                            }
                        } else {
                            handler.post(filterRunnable);
                            showShowcase();
                        }

                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    public final Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            // With no kids the filter is not started.
            if (kids == null || kids.isEmpty()) return;
            AppFilterService.start(KidLoginPageActivity.this, null);
        }
    };

    public final void showShowcase() {
        // The tour runs at most once per activity instance and never when it is hidden globally.
        if(ApplicationImpl.hideShowcase) return;
        if(showcaseShown) return;
        // While the exit button, the parent button or the showcase target is not bound yet, the
        // call is retried every 500 ms through message 1110.
        if(parentButton == null || exitButton == null || loginShowcaseView == null){
            handler.sendEmptyMessageDelayed(1110, 500L);
            return;
        }

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "Login_id");
        ShowcaseTooltip quitTooltip = ShowcaseTooltip.build(KidLoginPageActivity.this);
        quitTooltip.corner(30);
        quitTooltip.textColor(getResources().getColor(R.color.showcaseview_text));
        quitTooltip.text("<b>" + getString(R.string.showcaseview_exit_title) + "</b><br><br>" + getString(R.string.showcaseview_exit_desc));

        ShowcaseTooltip qualitTooltip2 = ShowcaseTooltip.build(KidLoginPageActivity.this);
        qualitTooltip2.corner(30);
        qualitTooltip2.textColor(getResources().getColor(R.color.showcaseview_text));
        qualitTooltip2.text("<b>" + getString(R.string.showcaseview_parentalcontrol_title) + "</b><br><br>" + getString(R.string.showcaseview_parentalcontrol_desc));


        ShowcaseTooltip qualitTooltip3 = ShowcaseTooltip.build(KidLoginPageActivity.this);
        qualitTooltip3.corner(30);
        qualitTooltip3.textColor(getResources().getColor(R.color.showcaseview_text));
        // The login step's text names the first kid, so this needs a non-empty kid list.
        qualitTooltip3.text("<b>" + getString(R.string.showcaseview_login_title) + "</b><br><br>" + getString(R.string.showcaseview_login_desc, ((Kid)kids.get(0)).getName()));


        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
        MaterialShowcaseView showcaseView = builder.build();
        showcaseView.setTarget(new ViewTarget(exitButton));
        showcaseView.setToolTip(quitTooltip);
        showcaseView.setDismissOnTouch(true);
        showcaseView.setMaskColour(getResources().getColor(R.color.tooltip_mask));
        sequence.addSequenceItem(builder.build());


        builder = new MaterialShowcaseView.Builder(this);
        showcaseView = builder.build();
        showcaseView.setTarget(new ViewTarget(parentButton));
        showcaseView.setToolTip(qualitTooltip2);
        showcaseView.setDismissOnTouch(true);
        showcaseView.setMaskColour(getResources().getColor(R.color.tooltip_mask));
        sequence.addSequenceItem(builder.build());

        builder = new MaterialShowcaseView.Builder(this);
        showcaseView = builder.build();
        showcaseView.setTarget(new ViewTarget(loginShowcaseView));
        showcaseView.setToolTip(qualitTooltip3);
        showcaseView.setDismissOnTouch(true);
        showcaseView.setMaskColour(getResources().getColor(R.color.tooltip_mask));
        sequence.addSequenceItem(builder.build());


        sequence.start();

        // Set after starting, so later 1929 messages from onResume do not start the tour again on
        // this instance.
        showcaseShown = true;
    }

    /**
     * Each page is a FixGridLayout of up to four kid tiles; the page count and tile contents are
     * read live from the activity's kids list.
     */
    public final class KidLoginPagerAdapter extends PagerAdapter {

        /**
         * One border colour per tile slot, indexed by the slot h (0 to 3) on the page rather than
         * by the kid.
         */
        public final int[] borderColors = new int[]{
                0xFF4CB03B, 0xFF229CA7, 0xFFF3533B, 0xFFECA222
        };

        KidLoginPagerAdapter() {
        }

        @Override
        public final int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages
            // instead of keeping the existing ones.
            return POSITION_NONE;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the grid returned by instantiateItem, so it is the view to remove.
            View view = (FixGridLayout) object;
            container.removeView(view);
        }

        @Override
        public final int getCount() {
            // four kids per page
            if (kids != null && !kids.isEmpty()) {
                // Ceiling of size / 4: 4 kids give 1 page, 5 give 5/4 + 1 = 2, and 8 give 2; no
                // kids give 0.
                return (kids.size() % 4 == 0) ? (kids.size() / 4) : (kids.size() / 4 + 1);
            } else {
                return 0;
            }
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are their own keys, since instantiateItem returns the grid view itself.
            return view == object;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View root = null;
            FixGridLayout gridLayout = new FixGridLayout(container.getContext());
            gridLayout.columnNum = 0;
            gridLayout.rowNum = 0;
            WindowManager wm = (WindowManager) container.getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            HomeBaseActivity2 baseActivity = (HomeBaseActivity2) container.getContext();
            // In immersive mode the full display size including system bars is used; otherwise the
            // usable size is used. The grid stores it as its screen size.
            if (HomeBaseActivity2.immersiveEnabled) {
                wm.getDefaultDisplay().getRealSize(point);
            } else {
                wm.getDefaultDisplay().getSize(point);
            }
            gridLayout.screenHeight = point.y;
            gridLayout.screenWidth = point.x;
            gridLayout.setTag(position);
            gridLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Page p shows kids 4p to 4p+3 while h counts the slot from 0 to 3. For example, page
            // 1 with 6 kids fills slots 0 and 1 with kids 4 and 5 and leaves the other two empty.
            int i = position * 4;
            for (int h = 0; h < 4; ++h, ++i) {
                if (i < kids.size()) {
                    final int kidPosition = i;
                    Kid login = (Kid) kids.get(i);
                    root = LayoutInflater.from(container.getContext()).inflate(R.layout.comon_kid_loginhead, null);
                    gridLayout.addView(root);
                    if (i == pressedIndex) {
                        root.setPressed(true);
                    }
                    root.setSoundEffectsEnabled(false);
                    // The slot h, not the kid index, selects the header background, border colour
                    // and tile background, so the same look repeats on each page.
                    root.findViewById(R.id.llt_kidhead).setBackgroundResource(KidImageArray.kidHeadBgArray[h]);

                    CircleImageView iv_head = root.findViewById(R.id.iv_head);
                    AvatarLoader.showAvatar(iv_head, AvatarLoader.resolveAvatarPath(login.getAvatar(), avatarImages));

                    iv_head.setBorderColor(borderColors[h]);

                    TextView tv_kid_name = root.findViewById(R.id.tv_kid_name);
                    tv_kid_name.setText(login.getName());
                    int width_login_kid_head = getResources().getDimensionPixelSize(R.dimen.kid_login_user_frame_width);
                    int heigh_login_kid_head = getResources().getDimensionPixelSize(R.dimen.kid_login_user_frame_height);

                    // If the tile width dimension resolves to 0, the inflated layout size is kept.
                    if(width_login_kid_head!=0){
                        root.setLayoutParams(new LinearLayout.LayoutParams(width_login_kid_head, heigh_login_kid_head));
                    }

                    // The time-up marker is hidden only when checkTimeLimit returns 0 and the
                    // kid's time lock is not locked; any other outcome shows it.
                    if (TimeLimitUtils.checkTimeLimit(getDataManager(), login.getId()) == 0) {
                        AuthManager authManager = AuthManager.getInstance(container.getContext());
                        String kidId = login.getId();
                        if (!AppContextHolder.isLocked(authManager.timeLocks.get(kidId))) {
                            root.findViewById(R.id.iv_timeuplogo).setVisibility(View.INVISIBLE);
                        } else {
                            root.findViewById(R.id.iv_timeuplogo).setVisibility(View.VISIBLE);
                        }
                    } else {
                        root.findViewById(R.id.iv_timeuplogo).setVisibility(View.VISIBLE);
                    }

                    root.setBackgroundResource(KidImageArray.kidLoginBgIDArray[h]);
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ZalvovexHomeApplication.sessionActive  = true;
                            // A tap is ignored when it counts as a double click. It is also
                            // ignored when the kid is no longer in the data manager, e.g. deleted
                            // before the page was rebuilt.
                            if (!AppUtils.isDoubleClick()) {
                                Kid kid = (Kid)kids.get(kidPosition);
                                if (getDataManager().getKidById(kid.getId()) != null) {
                                    ZalvovexHomeApplication.sessionActive = true;
                                    pressedIndex = -1;
                                    // The kid becomes the active kid before the time checks, so it
                                    // stays set even when the rest page opens.
                                    getDataManager().setActiveKid(kid.getId());

                                    // The same rule as the marker applies: only a kid within the
                                    // limit and not time-locked may log in; otherwise the rest
                                    // page opens.
                                    if (TimeLimitUtils.checkTimeLimit(getDataManager(), kid.getId()) == 0) {
                                        AuthManager authManager = AuthManager.getInstance(getApplicationContext());
                                        String kidId = kid.getId();
                                        if (!AppContextHolder.isLocked(authManager.timeLocks.get(kidId))) {
                                            // A kid with password type NONE goes straight to the
                                            // kid home page. TimeLimitService is started only when
                                            // app blocking or the home-button lock is on.
                                            if (kid.getPasswordType().equals("NONE")) {

                                                ZalvovexHomeApplication.parentMode = false;
                                                if(ApplicationImpl.blockUnapprovedApps || ApplicationImpl.lockHomeButtonEnabled)
                                                    TimeLimitService.start(getApplicationContext(), false);
                                                openPageClearTop("kid_home_page");

                                            } else {
                                                String password = ((Kid)kids.get(kidPosition)).getPasswordType();
                                                String pwd = ((Kid)kids.get(kidPosition)).getPassword();
                                                String role = Role.KID.toString();

                                                Intent intent = null;
                                                // A PATTERN password type picks the pattern screen;
                                                // any other type, including null, picks the number
                                                // screen. Both get the stored password and report
                                                // back under 1002; the number screen also gets the
                                                // KID role and fast_channel false.
                                                if(password != null && password.equals(PasswordType.PATTERN.toString())) {
                                                    intent = ActivityRouter.createIntent(KidLoginPageActivity.this, "pattern_login_password");
                                                }else{
                                                    intent = ActivityRouter.createIntent(KidLoginPageActivity.this, "number_login_password");
                                                }
                                                if(password != null && password.equals(PasswordType.PATTERN.toString())) {

                                                    intent.putExtra("iwawahome2.intent.extra.password", pwd);
                                                    startActivityForResult(intent, 1002);

                                                } else {

                                                    intent.putExtra("iwawahome2.intent.extra.password", pwd);
                                                    intent.putExtra("iwawahome2.intent.extra.role", role);
                                                    intent.putExtra("iwawahome2.intent.extra.fast_channel", false);
                                                    startActivityForResult(intent, 1002);
                                                }

                                            }
                                            // Returning here means the rest page below opens only
                                            // for kids that are over the limit or locked.
                                            return;
                                        }
                                    }

                                    openPage("rest_page");
                                }
                            }
                        }
                    });

                    // Cell size is set from the first slot only, since every tile uses the same
                    // dimension values.
                    if (h == 0) {
                        root.measure(0, 0);
                        gridLayout.setmCellWidth(width_login_kid_head);
                        gridLayout.setmCellHeight(heigh_login_kid_head);
                    }

                }
            }

            // The grid is added to the pager container and returned as the page key.
            container.addView(gridLayout);
            return gridLayout;
        }
    }
}
