/*
 * Builds the parent home screen as a sectioned grid of HomeItem entries. buildHomeItems fills the
 * shared items list from stored settings, account status, an installed-package check and the
 * usage-stats permission. HomepageAdapter turns each item's type into a view holder and turns its
 * sectionNumber and itemIndex into SuperSLiM GridSLM layout params. Tile taps are routed by
 * content key to other screens; per-kid screens open directly when exactly one kid is stored and
 * through KidPickerDialog when there are more. The kids list is reloaded in onStart and on
 * EventBus kid events, which are only received between onStart and onStop. An AdMob interstitial
 * may load in onCreate; a back press shows its overlay and schedules it, otherwise back goes to
 * the login page.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralnoro.zalvovex.iwawaapps.ui.ZalvoVexAppActivity;
import com.ralnoro.zalvovex.iwawaauth.ui.ProfileActivity;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.Account;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidSyncedEvent;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.iwawahome2.ui.widget.CircleImageView;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util2.AppUtils;
import app.config.xml.ActivityRouter;
import app.config.xml.AvatarLoader;
import app.config.xml.PrefsUtils;
import app.config.xml.ZalvovexHomeApplication;
import app.register2.RegisterConfig2;
import app.family.FamilyUtils;
import app.data.HomeDataStore;
import app.sync.AuthManager;
import app.sync.FamilyCreateListener;
import app.util.TextUtil;
import dialogs.BaseDialogFragment;
import app.ui.folder.FolderSpacingDecoration;

/**
 * Title-bar back clicks and hardware back share onBackClick. Firebase auth changes rebind the
 * adapter so the profile tile follows the signed-in user.
 */
public class ParentHomepageActivity extends HomeBaseActivity implements TitleBar.OnBackClickListener, FirebaseAuth.AuthStateListener {
    /**
     * Overlay shown before the interstitial. Its visibility is also the flag onResume checks to
     * re-post the delayed show after a pause.
     */
    public ViewGroup adLayout;
    /**
     * Avatar choices handed to KidPickerDialog. onCreate sets this to null when the list's first
     * entry does not exist as a file or asset.
     */
    public List<String> avatarPaths;
    /**
     * Raw list from the data store, reloaded in onStart and refreshKids. Its elements are cast to
     * Parcelable when they are put into intents and dialog arguments.
     */
    public ArrayList kids;
    /**
     * HomeItem entries in display order. buildHomeItems replaces the whole list on each call, and
     * the adapter reads it by position.
     */
    public ArrayList items;
    public HomepageAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Last orientation seen by onConfigurationChanged. It starts as UNDEFINED, so the first change
     * to any real orientation re-reads the column count.
     */
    public int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Column count from an integer resource. onBindViewHolder applies it to every item's layout
     * params, so a new value takes effect only after a rebind.
     */
    public int gridColumns;

    public ParentHomepageActivity() {
    }

    @Override
    public boolean onBackClick() {
        if (!adEnabled && interstitialAd != null) {
            adLayout.setVisibility(View.VISIBLE);
            adHandler.postDelayed(showAdRunnable, 3000);
        } else {
            showLoginPage();
        }
        return false;
    }

    /**
     * Bound to the main looper, so showAdRunnable runs on the UI thread. onPause removes any
     * pending post.
     */
    public final Handler adHandler = new Handler(Looper.getMainLooper());
    public boolean showAppWhitelist = false;
    /**
     * Reads interstitialAd when it runs, not when it is posted. It is only posted from
     * onBackClick, which checks for a loaded ad, and from onResume while the overlay is visible.
     */
    public final Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            interstitialAd.show(ParentHomepageActivity.this);
        }
    };
    /**
     * Stays null until onAdLoaded stores it, and onDestroy clears it again. While it is null,
     * onBackClick takes the login-page path.
     */
    public InterstitialAd interstitialAd;
    @Override
    public void initAdView() {
        // The base setup runs first. No ad is requested when adEnabled is already set or a
        // register config exists, which is the same condition that hides the no-ads tile in
        // buildHomeItems.
        super.initAdView();
        if (adEnabled || RegisterConfig2.hasRegisterConfig()) return;
        // Passed as AdMob adapter network extras, this bundle caps the maximum ad content rating
        // at G.
        Bundle bundle = TextUtil.bundleOf("max_ad_content_rating", "G");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .build();
        // Loading is asynchronous. Nothing happens on failure, so interstitialAd stays null and
        // back navigation goes to the login page.
        InterstitialAd.load(this, getString(R.string.parent_home_interstitial_ad_unit_id), adRequest, new AdCallbackOwner() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                ParentHomepageActivity.this.interstitialAd = interstitialAd;
                // The ad's immersive mode follows the shared flag from HomeBaseActivity2.
                ParentHomepageActivity.this.interstitialAd.setImmersiveMode(HomeBaseActivity2.immersiveEnabled);
                // The load callback itself is handed to ParentHomeAdCallback, which can reach this
                // activity through the callback's activity field.
                ParentHomepageActivity.this.interstitialAd.setFullScreenContentCallback(new ParentHomeAdCallback(this));
            }
        });
    }

    /**
     * The interstitial load callback; the ad callbacks reach this activity through it.
     */
    public abstract class AdCallbackOwner extends InterstitialAdLoadCallback {
        /**
         * Captures the enclosing activity so that code holding only the callback can still reach
         * it.
         */
        public final ParentHomepageActivity activity = ParentHomepageActivity.this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000 is the request code used to start the sign-in intent in ProfileSectionHolder.
        if (requestCode == 10000) {
            // Only the non-OK branch checks the response for null. The OK branch reads the
            // provider type directly.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                // The provider of the last successful sign-in is stored synchronously with commit,
                // under the auth preferences file.
                getApplicationContext().getSharedPreferences("zalvovex_auth_preferences", Context.MODE_PRIVATE).edit()
                        .putString("pref_last_login_provider_id", response.getProviderType()).commit();
            } else if (response != null) {
                // A network error gets its own toast; every other error reported in the response
                // gets the generic one.
                if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                    Toast.makeText(this, com.ralnoro.zalvovex.iwawaauth.R.string.iwauth_no_internet_connection, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, com.ralnoro.zalvovex.iwawaauth.R.string.iwauth_unknown_error, Toast.LENGTH_LONG).show();
                }
            }
            // After a successful sign-in, the current family document is fetched, and
            // FamilyCreateListener receives the result with the auth manager and two fixed flags.
            if (resultCode == RESULT_OK) {
                final AuthManager authManager = AuthManager.getInstance(this);
                FamilyUtils.currentFamilyDocument().get().addOnSuccessListener(new FamilyCreateListener(authManager, false, true));
            }
            // Rebinding shows the new sign-in state on the profile tile.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Returning here keeps the sign-in result from reaching the base class.
            return;
        } else if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                for (String id : ids) {
                    Log.d("ParentHomepageActivity", "onActivityResult: sent invitation " + id);
                }
            }

            return;
        }
        // Any other request code is handed to the base activity.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        // Guarded in case the callback arrives before the adapter exists. A full rebind refreshes
        // the avatar, name and email shown on the profile tile.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the hardware back key through the same ad-or-login logic as the title bar.
        onBackClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other configuration changes are ignored. For example, rotating from portrait to
        // landscape re-reads the column resource, which may resolve to a different value for the
        // new orientation, and then rebinds every item so onBindViewHolder applies it.
        if (orientation != newConfig.orientation) {
            gridColumns = getResources().getInteger(R.integer.parent_homepage_grid_columns);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            orientation = newConfig.orientation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_homepage);
        // Records the parent home area in preferences before the screen is built.
        PrefsUtils.setHomeArea(this, HomeArea.PARENTHOME.toString());
        gridColumns = getResources().getInteger(R.integer.parent_homepage_grid_columns);
        // Items are built before the adapter is created, so its first getItemCount already sees
        // the full list.
        buildHomeItems();
        getDbHelper();
        // Passing true asks AvatarLoader for the avatar list. Only its first entry is checked for
        // existence below.
        List<String> avatars = AvatarLoader.getAvatarList(true);
        this.avatarPaths = avatars;
        // drop the avatar list when its first entry is missing
        if (avatars != null && avatars.size() > 0 && !AppUtils.fileOrAssetExists(avatarPaths.get(0))) {
            this.avatarPaths = null;
        }
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(8);
        titleBar.setOnBackClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.parent_homepage_gridview_horizontal_space);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.parent_homepage_gridview_vertical_space);
        // Uses the horizontal dimension as side padding and the vertical one as bottom spacing
        // between grid cells.
        FolderSpacingDecoration spacingDecoration = new FolderSpacingDecoration();
        spacingDecoration.sidePadding = horizontalSpace;
        spacingDecoration.bottomSpacing = verticalSpace;
        recyclerView.addItemDecoration(spacingDecoration);
        // The SuperSLiM LayoutManager needs GridSLM.LayoutParams on every child, which
        // onBindViewHolder supplies.
        recyclerView.setLayoutManager(new LayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // With no item animator, notifyDataSetChanged redraws tiles without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new HomepageAdapter();
        // Ids are positions (see getItemId), so they stay stable only while the list is unchanged
        // between rebuilds.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        // adLayout must be set before onResume reads its visibility; onCreate always runs first.
        adLayout = findViewById(R.id.ad_alert_interstitial_layout);
        // Called last, after adLayout and the adapter exist.
        initAdView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialAd != null) {
            // Detaching the full-screen callback before dropping the ad means a released ad no
            // longer calls back into this activity.
            interstitialAd.setFullScreenContentCallback(null);
            interstitialAd = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending ad show so it cannot appear while paused. onResume re-posts it if the
        // overlay is still visible.
        adHandler.removeCallbacks(showAdRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the application's current paid status and account type with this screen's
        // copies. For example, if the user came back from billing now paid while adEnabled was
        // false, adEnabled becomes true and the ad view is removed. The list is then rebuilt
        // without the no-ads tile, and without the upgrade tile if the account type is PREMIUM.
        boolean paidNewStatus = ApplicationImpl.isPaidAccount();
        Account accountNewStatus = ApplicationImpl.accountType;
        if ((paidNewStatus && !adEnabled) || account != accountNewStatus) {
            adEnabled = true;
            account = accountNewStatus;
            removeAdView();
            buildHomeItems();
            adapter.notifyDataSetChanged();
        }
        // The overlay is only visible if back was pressed before the pause, so the show is
        // scheduled again with the same 3000 ms delay.
        if (adLayout.getVisibility() == View.VISIBLE) {
            adHandler.postDelayed(showAdRunnable, 3000);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeAuthStateListener in onStop, so auth callbacks arrive only while the
        // screen is started.
        FirebaseAuth.getInstance().addAuthStateListener(ParentHomepageActivity.this);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            // Reloading refreshes the cached user profile. A rebind on success shows any changed
            // name, email or photo.
            FirebaseAuth.getInstance().getCurrentUser().reload().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // Kids are reloaded on every start, so a picker or direct open uses data at least as fresh
        // as the last start or kid event.
        kids = getDbHelper().getAllKids();
        // Registration here and unregistration in onStop limit the KidSyncedEvent and
        // KidDeletedEvent handlers to the started state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregisters before the base onStop runs, so no kid event is delivered while stopping.
        EventBus.getDefault().unregister(this);
        super.onStop();
        FirebaseAuth.getInstance().removeAuthStateListener(this);
    }

    public HomeDataStore getDbHelper() {
        // Thin alias for the base activity's data manager; every settings and kids read in this
        // class goes through it.
        return getDataManager();
    }

    public void showLoginPage() {
        // Records the login area before launching the kid login page and finishing this activity.
        PrefsUtils.setHomeArea(ParentHomepageActivity.this, HomeArea.LOGINHOME.toString());
        launchPageAndFinish("kid_login_page");
    }

    public void buildHomeItems() {
        // Without usage-stats permission, the app_whitelist and statistics tiles are left out.
        showAppWhitelist = AppUtils.hasUsageStatsPermission(getApplicationContext());
        String hideInvite = getDbHelper().getSetting("key_hide_invite");
        String hideRate = getDbHelper().getSetting("key_hide_rate");
        // The key is read exactly as written. Only the exact string TRUE hides the exit tile.
        String hideExit = getDbHelper().getSetting("key_hide_eixt");
        boolean hidePremium = getDbHelper().getBooleanSetting("key_hide_premium");
        boolean hideSignin = getDbHelper().getBooleanSetting("key_hide_signin");
        // The store stays enabled unless this setting is exactly FALSE, so a null or missing value
        // keeps it on.
        String zalvovexStoreEnabledValue = getDbHelper().getSetting("key_iwawastore_enabled");
        boolean hideInternet = getDbHelper().getBooleanSetting("key_hide_internet");
        boolean hideMedia = getDbHelper().getBooleanSetting("key_hide_media");
        // Each call builds a new list, so callers must notify the adapter afterwards, as onResume
        // does.
        items = new ArrayList<>();
        // The upgrade tile is the only header-flagged item in section 1 and always sits at index 0
        // when present.
        if (!hidePremium && ApplicationImpl.accountType != Account.PREMIUM) {
            items.add(new HomeItem(true, HomeItem.TYPE_UPGRADE_TO_PREMIUM, HomeItem.UPGRADE_TO_PREMIUM_SECTION_NUMBER, 0));
        }

        // profile
        int profilePosition = items.size();
        // The profile tile's itemIndex is its own position: 0 without the upgrade tile, 1 with it.
        if (!hideSignin) {
            items.add(new HomeItem(false, HomeItem.TYPE_PROFILE, HomeItem.PROFILE_SECTION_NUMBER, profilePosition));
        }

        /*
         * Manage contents
         */
        boolean zalvovexStoreEnabled = true;
        if ("FALSE".equals(zalvovexStoreEnabledValue)) {
            zalvovexStoreEnabled = false;
        }
        // The store tile also needs the kids home package to be installed, whatever the stored
        // setting says.
        if (!RegisterConfig2.isKidsHomeInstalled(this)) {
            zalvovexStoreEnabled = false;
        }

        // Keys, names, background icons and mask icons are parallel arrays read with the same
        // index. Both icon arrays must be at least as long as the keys array, or the loop below
        // indexes past them.
        String[] contentKeys = getResources().getStringArray(R.array.parent_homepage_content_keys);
        String[] contentNames = getResources().getStringArray(R.array.parent_homepage_content_names);
        TypedArray contentBackgroundIcons = getResources().obtainTypedArray(R.array.parent_homepage_content_icons);
        // Resource ids are copied out before recycle releases the TypedArray; an entry that is not
        // a resource yields 0.
        final int contentBackgroundIconsLength = contentBackgroundIcons.length();
        int[] contentBackgroundRes = new int[contentBackgroundIconsLength];
        for (int i = 0; i < contentBackgroundIconsLength; i++) {
            contentBackgroundRes[i] = contentBackgroundIcons.getResourceId(i, 0);
        }
        contentBackgroundIcons.recycle();
        TypedArray contentIcons = getResources().obtainTypedArray(R.array.parent_homepage_content_masks);
        final int contentIconsLength = contentIcons.length();
        int[] contentIconRes = new int[contentIconsLength];
        for (int i = 0; i < contentIconsLength; i++) {
            contentIconRes[i] = contentIcons.getResourceId(i, 0);
        }
        contentIcons.recycle();

        // Every tile in the section records the header's position as its first position. For
        // example, with the upgrade and profile tiles present, the header lands at index 2 and
        // each content tile gets itemIndex 2.
        int contentsPosition = items.size();
        items.add(new HomeItem(true, HomeItem.TYPE_MANAGE_CONTENTS, HomeItem.SECTION_MANAGE_CONTENTS, contentsPosition));
        for (int i = 0; i < contentKeys.length; i++) {
            // Each nested test drops one key: store when disabled, internet when hidden, media
            // when hidden, and app_whitelist without usage permission. Any other key always
            // passes.
            if (zalvovexStoreEnabled || !contentKeys[i].equals("store")) {
                if (!hideInternet || !contentKeys[i].equals("internet")) {
                    if (!(hideMedia && contentKeys[i].equals("media"))) {
                        if (!(!showAppWhitelist && contentKeys[i].equals("app_whitelist"))) {
                            HomeItem item = new HomeItem(false, HomeItem.TYPE_MANAGE_CONTENTS, HomeItem.SECTION_MANAGE_CONTENTS, contentsPosition);
                            item.contentKey = contentKeys[i];
                            item.label = contentNames[i];
                            item.backgroundRes = contentBackgroundRes[i];
                            item.iconRes = contentIconRes[i];
                            items.add(item);
                        }

                    }
                }
            }
        }

        /*
         * Manage accounts
         */
        String[] accountKeys = getResources().getStringArray(R.array.parent_homepage_account_keys);
        String[] accountNames = getResources().getStringArray(R.array.parent_homepage_account_names);
        TypedArray accountBackgroundIcons = getResources().obtainTypedArray(R.array.parent_homepage_account_icons);
        final int accountBackgroundIconsLength = accountBackgroundIcons.length();
        int[] accountBackgroundRes = new int[accountBackgroundIconsLength];
        for (int i = 0; i < accountBackgroundIconsLength; i++) {
            accountBackgroundRes[i] = accountBackgroundIcons.getResourceId(i, 0);
        }
        accountBackgroundIcons.recycle();
        TypedArray accountIcons = getResources().obtainTypedArray(R.array.parent_homepage_account_masks);
        final int accountIconsLength = accountIcons.length();
        int[] accountIconRes = new int[accountIconsLength];
        for (int i = 0; i < accountIconsLength; i++) {
            accountIconRes[i] = accountIcons.getResourceId(i, 0);
        }
        accountIcons.recycle();

        // Same scheme as the contents section: the header's position is shared by every account
        // tile as its first position.
        int accountsPosition = items.size();
        items.add(new HomeItem(true, HomeItem.TYPE_MANAGE_ACCOUNTS, HomeItem.SECTION_MANAGE_ACCOUNTS, accountsPosition));
        for (int i = 0; i < accountKeys.length; i++) {
            // statistics needs the same usage-stats permission as app_whitelist.
            if (!showAppWhitelist && accountKeys[i].equals("statistics")) {
                continue;
            }
            // The exit tile is dropped only when the stored value is exactly TRUE.
            if (accountKeys[i].equals("exit")) {
                if ("TRUE".equals(hideExit)) continue;
            }
            HomeItem item = new HomeItem(false, HomeItem.TYPE_MANAGE_ACCOUNTS, HomeItem.SECTION_MANAGE_ACCOUNTS, accountsPosition);
            item.contentKey = accountKeys[i];
            item.label = accountNames[i];
            item.backgroundRes = accountBackgroundRes[i];
            item.iconRes = accountIconRes[i];
            items.add(item);
        }

        // no ads
        if (!adEnabled && !RegisterConfig2.hasRegisterConfig()) {
            int noAdsPosition = items.size();
            items.add(new HomeItem(false, HomeItem.TYPE_NO_ADS, HomeItem.DEFAULT_SECTION_NUMBER, noAdsPosition));
        }

        // share app
        if (!"TRUE".equals(hideInvite)) {
            int shareAppPosition = items.size();
            items.add(new HomeItem(false, HomeItem.TYPE_SHARE_APP, HomeItem.DEFAULT_SECTION_NUMBER, shareAppPosition));
        }

        // rate us in google play
        if (!"TRUE".equals(hideRate)) {
            int rateUsPosition = items.size();
            items.add(new HomeItem(false, HomeItem.TYPE_RATE_GOOGLE_PLAY, HomeItem.DEFAULT_SECTION_NUMBER, rateUsPosition));
        }

        // show privacy policy
        int privacyPosition = items.size();
        items.add(new HomeItem(false, HomeItem.TYPE_SHOW_PRIVACY, HomeItem.DEFAULT_SECTION_NUMBER, privacyPosition));

    }

    /**
     * One grid cell or section header. type selects the view holder, sectionNumber is passed as
     * the SLM id, and itemIndex is the first position of the item's section for GridSLM.
     */
    public final class HomeItem {
        public final boolean isHeader;
        public final int type;
        public final int sectionNumber;
        public final int itemIndex;
        public String contentKey;
        public String label;
        public int backgroundRes;
        public int iconRes;

        /**
         * Only the display fields contentKey, label, backgroundRes and iconRes are set after
         * construction, and only for section tiles.
         */
        public HomeItem(boolean isHeader, int type, int sectionNumber, int itemIndex) {
            this.isHeader = isHeader;
            this.type = type;
            this.sectionNumber = sectionNumber;
            this.itemIndex = itemIndex;
        }

        /**
         * Types 1 and 2 mark the two managed sections. getItemViewType maps their items to 1 for
         * headers and 2 for tiles, while types 3 through 8 are used directly as their own view
         * types.
         */
        static final int TYPE_MANAGE_CONTENTS = 1;
        static final int TYPE_MANAGE_ACCOUNTS = 2;
        /**
         * Several section constants share values: every loose tile uses 1 and both managed
         * sections use 2.
         */
        static final int DEFAULT_SECTION_NUMBER = 1;
        static final int PROFILE_SECTION_NUMBER = 1;
        static final int UPGRADE_TO_PREMIUM_SECTION_NUMBER = 1;
        static final int SECTION_MANAGE_CONTENTS = 2;
        static final int SECTION_MANAGE_ACCOUNTS = 2;
        static final int TYPE_RATE_GOOGLE_PLAY = 3;
        static final int TYPE_SHARE_APP = 4;
        static final int TYPE_NO_ADS = 5;
        static final int TYPE_PROFILE = 6;
        static final int TYPE_UPGRADE_TO_PREMIUM = 7;
        static final int TYPE_SHOW_PRIVACY = 8;
    }

    /**
     * Keeps the last bound item so click listeners created once per holder act on whatever item
     * the recycled view currently shows.
     */
    public class BaseSectionHolder extends RecyclerView.ViewHolder {

        public HomeItem item;

        public BaseSectionHolder(View itemView) {
            super(itemView);
        }

        public void bind(HomeItem item) {
            this.item = item;
        }

    }

    public final class HeaderSectionHolder extends BaseSectionHolder {
        /**
         * Assigned by onCreateViewHolder right after construction rather than in the constructor,
         * so it is set before the first bind.
         */
        public TextView titleView;

        public HeaderSectionHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(HomeItem item) {
            super.bind(item);

            // Header text follows the section type. A header with any other type keeps whatever
            // text its layout supplied.
            if (item.type == HomeItem.TYPE_MANAGE_CONTENTS) {
                titleView.setText(R.string.manage_content);
            } else if (item.type == HomeItem.TYPE_MANAGE_ACCOUNTS) {
                titleView.setText(R.string.manage_account);
            }

        }
    }

    public final class ItemSectionHolder extends BaseSectionHolder {
        public final ImageView iconView;
        public final TextView labelView;

        public ItemSectionHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            // The listener is attached once and reads item at click time, so a recycled holder
            // routes by the key it is currently bound to.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String contentKey = item.contentKey;
                    // Per-kid screens go through openKidPage; family, security, settings and help
                    // use openPage. The store key first sets the application session flag and then
                    // starts the store activity.
                    if (contentKey.equals("store")) {
                        ZalvovexHomeApplication.sessionActive = true;
                        Intent intent = new Intent(outerActivity(), ZalvoVexAppActivity.class);
                        startActivity(intent);
                    } else if (contentKey.equals("application")) {
                        openKidPage(outerActivity(), "parent_application");
                    } else if (contentKey.equals("internet")) {
                        openKidPage(outerActivity(), "parent_internet");
                    } else if (contentKey.equals("media")) {
                        openKidPage(outerActivity(), "parent_media");
                    } else if (contentKey.equals("account")) {
                        openPage("parent_family");
                    } else if (contentKey.equals("time")) {
                        openKidPage(outerActivity(), "parent_time");
                    } else if (contentKey.equals("statistics")) {
                        openKidPage(outerActivity(), "parent_statistics");
                    } else if (contentKey.equals("security")) {
                        openPage("parent_security");
                    } else if (contentKey.equals("setting")) {
                        openPage("parent_settings");
                    } else if (contentKey.equals("help")) {
                        openPage("parent_help");
                    } else if (contentKey.equals("app_whitelist")) {
                        // The whitelist screen always gets the first kid with no picker, and
                        // nothing happens when no kid is stored.
                        if (kids != null && kids.size() >= 1) {
                            Intent intent = ActivityRouter.createIntent(ParentHomepageActivity.this, "parent_app_whitelist");
                            intent.putExtra("kid", (Parcelable) kids.get(0));
                            startActivity(intent);
                        }
                    } else if (contentKey.equals("exit")) {
                        // Exit stops the time-limit and app-filter services and the auth manager,
                        // records the back-to-Android area, and then leaves through exitToHome.
                        TimeLimitService.stop(getApplicationContext());
                        AppFilterService.stop(getApplicationContext());
                        AuthManager.getInstance(getApplicationContext()).stop();
                        PrefsUtils.setHomeArea(ParentHomepageActivity.this, HomeArea.BACKTOANDROID.toString());
                        exitToHome();
                    }
                }
            });
            labelView = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bind(HomeItem item) {
            super.bind(item);
            // Background and icon come from the resource ids copied out in buildHomeItems.
            iconView.setBackgroundResource(this.item.backgroundRes);
            iconView.setImageResource(this.item.iconRes);
            labelView.setText(this.item.label);
        }

        final ParentHomepageActivity outerActivity() {
            return ParentHomepageActivity.this;
        }
    }

    /**
     * Zero kids does nothing and one kid opens the screen directly. With two or more, a picker
     * dialog lists them; for example, with three kids the user picks one and KidPickerDialog opens
     * the screen for that kid.
     */
    public static void openKidPage(ParentHomepageActivity activity, String activityKey) {
        if (activity.kids == null || activity.kids.size() < 1) {
            return;
        }

        if (activity.kids.size() == 1) {
            Intent intent = ActivityRouter.createIntent(activity, activityKey);
            intent.putExtra("kid", (Parcelable) activity.kids.get(0));
            activity.startActivity(intent);
        } else {
            // Any dialog already showing under the same tag is removed in the same transaction
            // that adds the new one, and the transaction goes on the back stack. show commits it.
            FragmentTransaction fragTransaction = activity.getFragmentManager().beginTransaction();
            Fragment frag = activity.getFragmentManager().findFragmentByTag("kids-dialog");
            if (frag != null) {
                fragTransaction.remove(frag);
            }
            fragTransaction.addToBackStack(null);
            // A shallow copy goes into the arguments bundle, so later reassignment of kids does
            // not change it.
            ArrayList kidsCopy = new ArrayList(activity.kids);
            KidPickerDialog kidPicker = new KidPickerDialog();
            Bundle args = new Bundle();
            args.putString("activityKey", activityKey);
            args.putParcelableArrayList("kids", kidsCopy);
            kidPicker.setArguments(args);
            // The avatar list is held in a field rather than in the arguments bundle.
            kidPicker.avatarOptions = activity.avatarPaths;
            kidPicker.show(fragTransaction, "kids-dialog");
        }
    }

    public final class RateSectionHolder extends BaseSectionHolder {

        public RateSectionHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.mllyt_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the market details page for this package in a new task. If no app
                    // handles the URI, the ActivityNotFoundException is only logged.
                    Uri uri = Uri.parse("market://details?id=" + outerActivity().getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addCategory(Intent.CATEGORY_DEFAULT);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        outerActivity().startActivity(it);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        final ParentHomepageActivity outerActivity() {
            return ParentHomepageActivity.this;
        }
    }

    public final class NoAdsSectionHolder extends BaseSectionHolder {

        public NoAdsSectionHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.mllyt_no_more_ads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the billing screen; any failure to start it is only logged.
                        outerActivity().startActivity(new Intent(outerActivity(), BillingActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        final ParentHomepageActivity outerActivity() {
            return ParentHomepageActivity.this;
        }
    }

    public final class ShareSectionHolder extends BaseSectionHolder {

        public ShareSectionHolder(View itemView) {
            super(itemView);
            ImageView ivShareIcon = itemView.findViewById(R.id.iv_share);
            Locale locale = Locale.getDefault();
            // The zh language with CN country pair selects the first share icon; every other
            // locale uses the second.
            if ("zh".equals(locale.getLanguage()) && "CN".equals(locale.getCountry())) {
                ivShareIcon.setImageResource(R.drawable.ic_fenxiang01);
            } else {
                ivShareIcon.setImageResource(R.drawable.ic_fenxiang02);
            }
            itemView.findViewById(R.id.mllyt_share).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The int argument is ignored; this behaves like the no-argument constructor.
                    ShareAppDialog dlg = new ShareAppDialog(0);
                    dlg.show(getFragmentManager(), "share_dialog");
                }
            });
        }
    }

    public final class ProfileSectionHolder extends BaseSectionHolder {
        public final CircleImageView avatarView;
        public final TextView titleView;
        public final TextView subtitleView;
        public final Button remoteGuideButton;

        public ProfileSectionHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.civ_profile_image);
            titleView = itemView.findViewById(R.id.txt_title);
            subtitleView = itemView.findViewById(R.id.txt_subtitle);
            remoteGuideButton = itemView.findViewById(R.id.btn_remote_control_guide);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A signed-out user gets the FirebaseUI sign-in flow; a signed-in user gets
                    // the profile screen.
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser == null) {
                        // open the sign-in screen
                        ComponentActivity activity = outerActivity();
                        int theme = R.style.AuthTheme;
                        int logo = R.drawable.firebase_auth_120dp;
                        Bundle params = new Bundle();
                        // Throws before launching if neither provider set in AuthUI lists the
                        // password provider.
                        if (!AuthUI.SUPPORTED_PROVIDERS.contains("password") && !AuthUI.SOCIAL_PROVIDERS.contains("password")) {
                            throw new IllegalArgumentException("Unknown provider: ".concat("password"));
                        }
                        // Email and Google are offered as sign-in providers.
                        List providers = Arrays.asList(new AuthUI.IdpConfig[]{new AuthUI.IdpConfig.EmailBuilder().build(),
                                new AuthUI.IdpConfig.GoogleBuilder().build()});
                        try {
                            AuthUI authUI = AuthUI.getInstance(FirebaseApp.getInstance());
                            AuthUI.SignInIntentBuilder builder = authUI.createSignInIntentBuilder();
                            builder.setTheme(theme);
                            builder.setLogo(logo);
                            builder.setAvailableProviders(providers);
                            builder.setTosAndPrivacyPolicyUrls("https://www.parental-app.example/terms-of-use?language=zh-CN",
                                    "https://www.parental-app.example/privacy-policy?language=zh-CN");
                            // The result comes back to onActivityResult under request code 10000.
                            // Any exception while building or starting the intent is only logged.
                            activity.startActivityForResult(builder.build(), 10000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // open the profile screen
                        Context context = outerActivity();
                        ArrayList providers = new ArrayList<>();
                        int theme = R.style.AuthTheme;
                        int logo = R.drawable.firebase_auth_120dp;
                        Bundle params = new Bundle();
                        if (!AuthUI.SUPPORTED_PROVIDERS.contains("password") && !AuthUI.SOCIAL_PROVIDERS.contains("password")) {
                            throw new IllegalArgumentException("Unknown provider: ".concat("password"));
                        }
                        List configs = Arrays.asList(new AuthUI.IdpConfig[]{new AuthUI.IdpConfig.EmailBuilder().build(),
                                new AuthUI.IdpConfig.GoogleBuilder().build()});
                        // Copies the configs into providers and throws if the same config appears
                        // twice. With the two distinct configs here, both are added in order.
                        ArrayList configsCopy = new ArrayList<>(configs);
                        providers.clear();
                        for (AuthUI.IdpConfig providerConfig : (ArrayList<AuthUI.IdpConfig>) configsCopy) {
                            if (providers.contains(providerConfig)) {
                                throw new IllegalArgumentException("Each provider can only be set once. " + providerConfig.getProviderId()
                                        + " was set twice.");
                            }
                            providers.add(providerConfig);
                        }
                        boolean immersive = HomeBaseActivity2.immersiveEnabled;
                        // The profile screen receives the theme, logo, provider list, a true flag
                        // and the immersive setting through one config extra.
                        ProfileActivity.ProfileActivityConfig profileConfig = new ProfileActivity.ProfileActivityConfig(theme,
                                logo, providers, true, immersive);
                        context.startActivity(new Intent(context, ProfileActivity.class)
                                .putExtra("extra_profile_activity_config", profileConfig));
                    }
                }
            });
            remoteGuideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(outerActivity(), RemoteControlGuideActivity.class);
                    // The email extra is added only when a user is signed in. bind also hides this
                    // button when signed out.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                        intent.putExtra("account", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                    }
                    outerActivity().startActivity(intent);
                }
            });
        }

        @Override
        public void bind(HomeItem item) {
            super.bind(item);
            // Auth state is read on every bind, so any notifyDataSetChanged refreshes this tile.
            FirebaseUser authUser = FirebaseAuth.getInstance().getCurrentUser();
            if (authUser == null) {
                avatarView.setImageResource(R.drawable.iwauth_ic_avatar_default_parent_gray);
                titleView.setText(R.string.profile_not_login);
                subtitleView.setText(R.string.profile_login_zalvovex_account);
                remoteGuideButton.setVisibility(View.GONE);
            } else {
                if (authUser.getPhotoUrl() != null) {
                    // Glide loads the photo with a circle crop, using the bright default avatar as
                    // placeholder, error image and fallback.
                    Glide.with(ParentHomepageActivity.this).load(authUser.getPhotoUrl())
                            .placeholder(R.drawable.iwauth_ic_avatar_default_parent_bright)
                            .error(R.drawable.iwauth_ic_avatar_default_parent_bright)
                            .fallback(R.drawable.iwauth_ic_avatar_default_parent_bright)
                            .circleCrop()
                            .into(avatarView);
                } else {
                    avatarView.setImageResource(R.drawable.iwauth_ic_avatar_default_parent_bright);
                }
                // Fixed text stands in for an empty display name or email.
                titleView.setText(TextUtils.isEmpty(authUser.getDisplayName()) ? "Unknow" : authUser.getDisplayName());
                subtitleView.setText(TextUtils.isEmpty(authUser.getEmail()) ? "No Email" : authUser.getEmail());
                remoteGuideButton.setVisibility(View.VISIBLE);
            }
        }

        final ParentHomepageActivity outerActivity() {
            return ParentHomepageActivity.this;
        }
    }

    public final class UpgradeSectionHolder extends BaseSectionHolder {
        public UpgradeSectionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        outerActivity().startActivity(new Intent(outerActivity(), BillingActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        final ParentHomepageActivity outerActivity() {
            return ParentHomepageActivity.this;
        }
    }

    public final class PrivacySectionHolder extends BaseSectionHolder {
        public final CustomTabsIntent customTabsIntent;
        public PrivacySectionHolder(View itemView) {
            super(itemView);
            // One CustomTabsIntent is built per holder, with the title-bar color as toolbar color,
            // and reused for both links.
            customTabsIntent = new CustomTabsIntent.Builder()
                    .setToolbarColor(getResources().getColor(R.color.bg_titlebar))
                    .setShowTitle(true)
                    .build();
            TextView tvPrivacyPolicy = itemView.findViewById(R.id.privacy_policy);
            tvPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下划线
            tvPrivacyPolicy.getPaint().setAntiAlias(true);//抗锯齿
            tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Failures to launch the browser tab are caught and logged.
                        customTabsIntent.launchUrl(v.getContext(), Uri.parse("https://www.parental-app.example/privacy-policy?language=zh-CN"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            TextView tvTermText = itemView.findViewById(R.id.term_of_use);
            tvTermText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下划线
            tvTermText.getPaint().setAntiAlias(true);//抗锯齿
            tvTermText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        customTabsIntent.launchUrl(v.getContext(), Uri.parse("https://www.parental-app.example/terms-of-use?language=zh-CN"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public final class HomepageAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            HomeItem item = (HomeItem) items.get(position);
            if (item.type == HomeItem.TYPE_RATE_GOOGLE_PLAY) {
                return HomeItem.TYPE_RATE_GOOGLE_PLAY;
            }
            if (item.type == HomeItem.TYPE_SHARE_APP) {
                return HomeItem.TYPE_SHARE_APP;
            }
            if (item.type == HomeItem.TYPE_NO_ADS) {
                return HomeItem.TYPE_NO_ADS;
            }
            if (item.type == HomeItem.TYPE_PROFILE) {
                return HomeItem.TYPE_PROFILE;
            }
            if (item.type == HomeItem.TYPE_UPGRADE_TO_PREMIUM) {
                return HomeItem.TYPE_UPGRADE_TO_PREMIUM;
            }
            if (item.type == HomeItem.TYPE_SHOW_PRIVACY) {
                return HomeItem.TYPE_SHOW_PRIVACY;
            }

            boolean isHeader = item.isHeader;
            if (isHeader) {
                return 1;
            }
            return 2;
        }

        @Override
        public int getItemCount() {
            // Guards against binding before buildHomeItems has run.
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View itemView = ((BaseSectionHolder) holder).itemView;

            HomeItem item = (HomeItem) items.get(position);
            ((BaseSectionHolder) holder).bind(item);

            // Layout params are rebuilt from the current ones, with the column count, the
            // section's SLM id and its first position, so the grid layout groups tiles into
            // sections.
            GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
            lp.setNumColumns(gridColumns);
            lp.setSlm(item.sectionNumber);
            lp.setFirstPosition(item.itemIndex);
            itemView.setLayoutParams(lp);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseSectionHolder holder = null;

            // View type 1 is the header. View type 2 falls through to the default item layout
            // together with any other unknown value.
            if (viewType == 1) {
                View v = getLayoutInflater().inflate(R.layout.parent_homepage_section_header, parent, false);
                // titleView is set straight after construction because the header holder's
                // constructor does not look it up.
                holder = ParentHomepageActivity.this.new HeaderSectionHolder(v);
                ((HeaderSectionHolder) holder).titleView = v.findViewById(R.id.txt_title);

            } else if (viewType == HomeItem.TYPE_RATE_GOOGLE_PLAY) {
                View v = getLayoutInflater().inflate(R.layout.parent_homepage_section_rate, parent, false);
                holder = ParentHomepageActivity.this.new RateSectionHolder(v);
            } else if (viewType == HomeItem.TYPE_SHARE_APP) {
                View v = getLayoutInflater().inflate(R.layout.parent_homepage_section_share, parent, false);
                holder = ParentHomepageActivity.this.new ShareSectionHolder(v);
            } else if (viewType == HomeItem.TYPE_NO_ADS) {
                View v = getLayoutInflater().inflate(R.layout.parent_homepage_section_no_ads, parent, false);
                holder = ParentHomepageActivity.this.new NoAdsSectionHolder(v);
            } else if (viewType == HomeItem.TYPE_PROFILE) {
                View v = getLayoutInflater().inflate(R.layout.parent_homepage_section_profile, parent, false);
                holder = ParentHomepageActivity.this.new ProfileSectionHolder(v);
            } else if (viewType == HomeItem.TYPE_UPGRADE_TO_PREMIUM) {
                View v = getLayoutInflater().inflate(R.layout.parent_homepage_section_upgrade_to_premium, parent, false);
                holder = ParentHomepageActivity.this.new UpgradeSectionHolder(v);
            } else if (viewType == HomeItem.TYPE_SHOW_PRIVACY) {
                View v = getLayoutInflater().inflate(R.layout.parent_homepage_section_privacy, parent, false);
                holder = ParentHomepageActivity.this.new PrivacySectionHolder(v);
            } else {
                View v = getLayoutInflater().inflate(R.layout.parent_homepage_section_item, parent, false);
                holder = ParentHomepageActivity.this.new ItemSectionHolder(v);
            }

            return holder;
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, matching setHasStableIds(true) in onCreate.
            return position;
        }
    }

    /**
     * A static fragment with a public no-argument constructor, as the framework needs to recreate
     * it.
     */
    public static final class ShareAppDialog extends DialogFragment {
        public ShareAppAdapter adapter;

        public ShareAppDialog() {
        }

        public ShareAppDialog(int ignored) {
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            final PackageManager packageManager = getActivity().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Lists every activity that accepts a plain-text send, sorted by display name when
            // there is at least one.
            final List<ResolveInfo> resInfos = packageManager.queryIntentActivities(intent, 0);
            if (resInfos != null && resInfos.size() > 0) {
                Collections.sort(resInfos, new ResolveInfo.DisplayNameComparator(packageManager));
            }

            adapter = new ShareAppAdapter(resInfos);

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.setup_invite_a_friend_app)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which indexes the same sorted list, so the tapped row gives the
                            // target activity.
                            ResolveInfo ri = (ResolveInfo) adapter.getItem(which);
                            try {

                                String subject = getResources().getString(R.string.setup_invite_a_friend_header);
                                // The app name is read from the application's label resource and
                                // inserted into the invitation body.
                                String appName = getResources().getString(getActivity().getApplicationInfo().labelRes);
                                String body = getResources().getString(R.string.setup_invite_a_friend_body, appName);
                                String title = getResources().getString(R.string.setup_invite_a_friend_app);

                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                                shareIntent.setType("text/plain");
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // An explicit component sends the share straight to the chosen
                                // app, bypassing the system chooser.
                                shareIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                                startActivity(shareIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    })
                    .create();
            return dialog;
        }

        public final class ShareAppAdapter extends BaseAdapter {
            public final List<ResolveInfo> resInfos;
            public final PackageManager packageManager;
            public final LayoutInflater inflater;

            public ShareAppAdapter(List<ResolveInfo> resInfos) {
                this.resInfos = resInfos;
                packageManager = getActivity().getPackageManager();
                inflater = getActivity().getLayoutInflater();
            }

            @Override
            public int getCount() {
                // A null query result is shown as an empty list.
                if (resInfos == null) {
                    return 0;
                }
                return resInfos.size();
            }

            @Override
            public Object getItem(int position) {
                return resInfos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ShareAppViewHolder holder = null;
                // A new row inflates the layout and stores its holder in the tag; a recycled row
                // reuses the holder from its tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.listview_share_item, parent, false);
                    holder = new ShareAppViewHolder();
                    holder.iconView = convertView.findViewById(R.id.iv_icon);
                    holder.labelView = convertView.findViewById(R.id.txt_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ShareAppViewHolder) convertView.getTag();
                }

                ResolveInfo ri = resInfos.get(position);

                // Icon and label are loaded from the package manager for each bind.
                holder.iconView.setImageDrawable(ri.loadIcon(packageManager));
                CharSequence label = ri.loadLabel(packageManager);
                holder.labelView.setText(label);

                return convertView;
            }

            public final class ShareAppViewHolder {

                public ImageView iconView;
                public TextView labelView;
            }
        }
    }

    public void refreshKids() {
        // Reloads kids and pushes the new list into an open picker dialog so its rows match the
        // data store.
        kids = getDbHelper().getAllKids();
        KidPickerDialog dlg = (KidPickerDialog) getFragmentManager().findFragmentByTag("kids-dialog");
        if (dlg != null) {
            dlg.kids = kids;
            // The adapter is null until the dialog's view has been created.
            if (dlg.kidAdapter != null) {
                dlg.kidAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Delivered on the main thread, so refreshKids may touch the fragment manager and adapters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidSyncedEvent event) {
        refreshKids();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidDeletedEvent event) {
        refreshKids();
    }

    /**
     * Reads kids and activityKey from its arguments. Tapping a row opens the screen for that kid.
     */
    public static final class KidPickerDialog extends BaseDialogFragment {

        public ArrayList<Kid> kids;
        public KidPickerAdapter kidAdapter;
        public List<String> avatarOptions;

        public KidPickerDialog() {
            // Passes 0 to BaseDialogFragment.
            super(0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dlg = super.onCreateDialog(savedInstanceState);
            // Removes the dialog title bar, and setRetainInstance keeps the fragment instance
            // across configuration changes.
            dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setRetainInstance(true);
            return dlg;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            Context context = inflater.getContext();

            // Built in code: a title, a one-pixel divider line, and the kid list.
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);

            int titlePadding = getResources().getDimensionPixelSize(R.dimen.avatar_select_titile_padding);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setMargins(titlePadding, titlePadding, 0, 0);
            TextView title = new TextView(context);
            title.setTextColor(context.getResources().getColor(R.color.text_color5));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.avatar_select_titile_size));
            title.setText(R.string.select_account);
            title.setLayoutParams(titleParams);

            View view = new View(context);
            view.setBackgroundColor(context.getResources().getColor(R.color.text_color5));
            // MATCH_PARENT width with a height of 1 px draws the divider line.
            LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            viewParams.setMargins(titlePadding, titlePadding, titlePadding, 0);
            view.setLayoutParams(viewParams);

            ListView listView = new ListView(inflater.getContext());
            listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
            int padding = getResources().getDimensionPixelSize(R.dimen.avatar_select_horizontal_padding);
            // Transparent dividers with the horizontal padding as height leave even gaps between
            // rows.
            listView.setDividerHeight(padding);
            listView.setPadding(padding, padding, padding, padding);
            listView.setSelector(android.R.color.transparent);

            // Kids come from the arguments on each view creation; refreshKids may later replace
            // the field directly.
            kids = getArguments().getParcelableArrayList("kids");
            kidAdapter = new KidPickerAdapter();
            listView.setAdapter(kidAdapter);

            final String activityKey = getArguments().getString("activityKey");

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The dialog is dismissed before the intent for the tapped kid is started.
                    dismiss();
                    Intent intent = ActivityRouter.createIntent(getActivity(), activityKey);
                    intent.putExtra("kid", (Parcelable) kids.get(position));
                    getActivity().startActivity(intent);
                }
            });

            content.addView(title);
            content.addView(view);
            content.addView(listView);

            return content;
        }

        @Override
        public void onResume() {
            // The dialog window gets a fixed width and wrap-content height before the base
            // onResume runs.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = getResources().getDimensionPixelSize(R.dimen.avatar_box_width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setAttributes(params);
            super.onResume();
        }

        public final class KidPickerAdapter extends BaseAdapter {
            @Override
            public int getCount() {
                if (kids == null) return 0;
                return kids.size();
            }

            @Override
            public Object getItem(int position) {
                // getItem is not used; the click handler reads kids by position instead.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                KidPickerViewHolder holder = null;
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.profile, parent, false);
                    holder = new KidPickerViewHolder();
                    holder.avatarView = convertView.findViewById(R.id.civ_avatar);
                    holder.nameView = convertView.findViewById(R.id.txt_name);
                    convertView.setTag(holder);
                } else {
                    holder = (KidPickerViewHolder) convertView.getTag();
                }

                Kid kid = kids.get(position);
                // The kid's stored avatar is resolved against avatarOptions before display.
                String avatar = AvatarLoader.resolveAvatarPath(kid.getAvatar(), avatarOptions);
                AvatarLoader.showAvatar(holder.avatarView, avatar);
                holder.nameView.setText(kid.getName());

                return convertView;
            }

            public final class KidPickerViewHolder {

                public CircleImageView avatarView;
                public TextView nameView;
            }
        }
    }
    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * creates the activity.
     */
    public final Handler kidReadyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 polls every 300 ms until the time-limit service instance exists,
                    // then opens the kid home page in a new task. For example, if the service
                    // appears 500 ms after the first check, the checks at 0 and 300 ms re-post and
                    // the check at 600 ms opens the page.
                    if (TimeLimitService.instance == null) {
                        kidReadyHandler.sendEmptyMessageDelayed(0, 300);
                    } else {
                        openPageInNewTask("kid_home_page");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
