/*
 * Runs the child's home screen: it lays the active kid's apps out as pages of fixed-size grids in
 * a ViewPager with an icon indicator, and keeps those pages, the background image and the sound
 * player in step with the activity lifecycle. onCreate measures the display, registers a screen
 * on/off receiver and an event-bus subscriber, and creates the sound player. onStart binds the
 * views, picks the grid shape from the orientation and calls populatePages, and
 * onConfigurationChanged and onRefreshed rebuild the pages the same way. The page index and
 * selected cell saved in onPause are restored in the next onStart, and onDestroy undoes the
 * registrations made in onCreate.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.HomeAppAdapter;
import app.adapter.IndicatorPagerAdapter;
import app.helper.AppListHelper;
import app.config.xml.AvatarLoader;
import app.config.xml.ImageLoader;
import app.config.xml.ZalvovexHomeApplication;
import app.config.xml.KidSettings;
import app.config.xml.PrefsUtils;
import app.config.xml.SoundEffectPlayer;
import app.config.xml.ToastUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.iwawahome2.ui.widget.AppListGridView;
import com.ralnoro.iwawahome2.ui.widget.CircleImageView;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The grid shape lives in columnCount and itemsPerPage, and populatePages, showFolder and the page
 * restore in onStart all assume these match the pages now in pageViews, so change both together
 * and then rebuild the pages.
 */
public class KidHomePageActivity extends HomeBaseActivity3 {
    public HomeAppAdapter appAdapter;
    /**
     * Holds the AppListGridView pages in display order; the same list object is handed to the
     * pager adapter, is replaced by a new list in each onStart and is set to null in onDestroy.
     */
    public ArrayList pageViews;
	public int currentPage;
    public IconPageIndicator pageIndicator;
    public ImageView allAppsButton;
    public ViewPager viewPager;
    public String imagePath;
    /**
     * Selected cell within the current page, saved in onPause and reapplied in onStart unless it
     * is -1.
     */
    public int selectedPosition;
    public int screenHeight;
    public int screenWidth;
    public int itemsPerPage;
    public int columnCount;
    /**
     * Zero-length array used only as a monitor for the time-limit check in onCreate.
     */
    public final Object[] lock = new Object[0];

    /**
     * Follows screen on/off broadcasts: it records the state in screenOn, which onResume reads
     * before restarting music, and starts the next track or pauses music to match.
     */
    class ScreenStateReceiver extends BroadcastReceiver {
        ScreenStateReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            System.out.println("mScreenStateChangeReceiver-----------:" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                KidHomePageActivity.this.screenOn = true;
                if (KidHomePageActivity.this.soundPlayer != null) {
                    KidHomePageActivity.this.soundPlayer.playNextTrack();
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                KidHomePageActivity.this.screenOn = false;
                if (KidHomePageActivity.this.soundPlayer != null) {
                    KidHomePageActivity.this.soundPlayer.pauseMusic();
                }
            }
        }
    }

    public final ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();
    /**
     * Set from PowerManager in onCreate, then kept current by the receiver.
     */
    public boolean screenOn;

    /**
     * Rebuilds every grid page from the static app list after refreshing it for the active kid,
     * cutting it into runs of itemsPerPage with any shorter remainder as a last page. With 25 apps
     * and 12 per page, apps 0–11 and 12–23 fill two pages; then end is 36, and 36 − 25 = 11 ≤ 12,
     * so app 24 alone forms a third page. With 24 apps the loop stops when end equals 24, giving
     * two pages. An empty list still gives one empty page, because 12 − 0 ≤ 12.
     */
    public final void populatePages() {
        AppListHelper.refreshAppList(this, getDataManager().getActiveKidId());
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.kid_gridview_verticalSpacing);
        this.pageViews.clear();
        // Split the kid's apps into grid pages holding itemsPerPage apps each
        int start = 0;
        boolean hasMore = true;
        while (hasMore) {
            int end = start + this.itemsPerPage;
            // Full page: at least itemsPerPage apps remain from start onward.
            if (ZalvovexHomeApplication.pendingItems.size() != 0 && end <= ZalvovexHomeApplication.pendingItems.size()) {
                AppListGridView gridView = (AppListGridView) LayoutInflater.from(this).inflate(R.layout.gridview_kid_apps, null);
                gridView.setNumColumns(this.columnCount);
                gridView.setItemCount(this.itemsPerPage);
                ArrayList<KidHomeAppInfo> pageApps = new ArrayList<>();
                for (int j = start; j < end; j++) {
                    pageApps.add((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(j));
                }
                // appAdapter is overwritten for each page, so after the loop it refers only to the
                // last page's adapter, and that is the only one onStop notifies.
                this.appAdapter = new HomeAppAdapter(pageApps, this, this.kid, this.itemsPerPage);
                this.appAdapter.skinDir = this.imagePath;
                gridView.setVerticalSpacing(verticalSpacing);
                gridView.setAdapter(this.appAdapter);
                if (this.pageViews.size() > 0) {
                    gridView.setFirstGridview(true);
                } else {
                    gridView.setLastGridView(true);
                }
                this.pageViews.add(gridView);
                gridView.setmPager(this.viewPager);
                // Stopping when the apps divide evenly matters: otherwise the next pass would find
                // end − size equal to itemsPerPage and add an empty trailing page.
                if (end == ZalvovexHomeApplication.pendingItems.size()) {
                    hasMore = false;
                }
                start = end;
            } else {
                // Remainder page holding the apps from start to the end of the list; this test
                // holds whenever start has not passed the list size.
                if (end - ZalvovexHomeApplication.pendingItems.size() <= this.itemsPerPage) {
                    ArrayList<KidHomeAppInfo> pageApps = new ArrayList<>();
                    for (int j = start; j < ZalvovexHomeApplication.pendingItems.size(); j++) {
                        pageApps.add((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(j));
                    }
                    AppListGridView gridView = (AppListGridView) LayoutInflater.from(this).inflate(R.layout.gridview_kid_apps, null);
                    gridView.setNumColumns(this.columnCount);
                    gridView.setItemCount(this.itemsPerPage);
                    this.appAdapter = new HomeAppAdapter(pageApps, this, this.kid, this.itemsPerPage);
                    this.appAdapter.skinDir = this.imagePath;
                    gridView.setVerticalSpacing(verticalSpacing);
                    gridView.setAdapter(this.appAdapter);
                    start = ZalvovexHomeApplication.pendingItems.size() - 1;
                    if (this.pageViews.size() > 0) {
                        gridView.setFirstGridview(true);
                    } else {
                        gridView.setLastGridView(true);
                    }
                    this.pageViews.add(gridView);
                    gridView.setmPager(this.viewPager);
                }
                // A remainder or an empty list always ends the paging.
                hasMore = false;
            }
        }
        // A new adapter is set on each call so the pager and indicator pick up the new page count;
        // currentPage is then read back from the pager.
        IndicatorPagerAdapter indicatorPagerAdapter = new IndicatorPagerAdapter();
        indicatorPagerAdapter.pages = this.pageViews;
        this.viewPager.setAdapter(indicatorPagerAdapter);
        this.pageIndicator.setViewPager(this.viewPager);
        this.pageIndicator.notifyDataSetChanged();
        this.currentPage = this.viewPager.getCurrentItem();
    }

    /**
     * Turns a cell position on the visible page into an index in the whole app list: page 2 with
     * 12 per page and position 3 gives 27. This is only correct because every page before the last
     * is full.
     */
    @Override
    public final void showFolder(int position) {
        super.showFolder((this.currentPage * this.itemsPerPage) + position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibtn_kidhmoe_allapp) {
            openPage("kid_allapps");
        } else if (id == R.id.ibtn_to_login) {
            if (this.soundPlayer != null) {
                this.soundPlayer.playSound(R.raw.click);
            }
            showConfirmDialog();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Re-derives the grid shape for the new orientation, reloads the background for it and
     * rebuilds the pages. Landscape is always 5 columns and 10 cells; portrait is 3 columns with
     * 15 cells when the display is at least twice as tall as it is wide, otherwise 12.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int topMargin = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnCount = 5;
            itemsPerPage = 10;
            int dimension = getResources().getDimensionPixelSize(R.dimen.kid_home_viewpager_margin_top);
            topMargin = dimension;
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnCount = 3;
            // screenHeight and screenWidth are the sizes read in onCreate: 1080×2160 gives 2.0 and
            // 15 cells, while 1080×1920 gives about 1.78 and 12 cells.
            itemsPerPage = (float) screenHeight / screenWidth >= 2.0 ? 15 : 12;
            int dimension = getResources().getDimensionPixelSize(R.dimen.kid_home_viewpager_margin_top);
            topMargin = dimension;
        }
        ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
        ImageView imageView = findViewById(R.id.home_bg);
        Kid kid = this.kid;
        imageLoader.loadBackground(imageView, kid.getBackground(), isPortrait(), "page");
        layoutParams.topMargin = topMargin;
        System.out.println("mPagerParams:" + layoutParams.topMargin);
        // The old grid views are removed from the pager before populatePages builds new ones.
        viewPager.removeAllViews();
        populatePages();
    }

    /**
     * The screen receiver, the event-bus subscription and the sound player are all set up here and
     * must be released in onDestroy; nothing else creates the sound player.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PrefsUtils.setHomeArea(getApplicationContext(), HomeArea.KIDHOME.toString());
        setContentView(R.layout.activity_kid_homepage);
        this.imagePath = CustomUtils.getInstance().getImagePath();
        if (PrefsUtils.getBoolean2(getApplicationContext(), "pref_show_login_tutorial")) {
            PrefsUtils.putBoolean(getApplicationContext(), "pref_show_login_tutorial", false);
        }
        new DisplayMetrics();
        int sdkInt = Build.VERSION.SDK_INT;
        Point point = new Point();
        // The screen size is read only once, here; the later orientation logic keeps using these
        // values.
        getWindowManager().getDefaultDisplay().getSize(point);
        this.screenHeight = point.y;
        this.screenWidth = point.x;
        System.out.println("mWidth:" + this.screenWidth);
        System.out.println("mHeight:" + this.screenHeight);
        this.screenOn = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isScreenOn();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // On API 34 and above the receiver is registered through the overload that takes an
        // explicit export flag.
        if (sdkInt >= 34) {
            registerReceiver(this.screenStateReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.screenStateReceiver, intentFilter);
        }
        // Two sound effects and one background track; the on/off switches are applied and prepare
        // is called later, in onStart.
        this.soundPlayer = new SoundEffectPlayer(getApplicationContext(), true, true, new int[]{R.raw.slide, R.raw.click}, new int[]{R.raw.bg_kid_home_3});
        EventBus.getDefault().register(this);
        showShowcase();
        // The toast appears only when between 4 and 1439 minutes remain: 30 shows it, while 3 or
        // 1440 do not. Nothing is shown when the time-limit service has no instance.
        synchronized (lock) {
            TimeLimitService timeLimitService = TimeLimitService.instance;
            if (timeLimitService != null) {
                int remainingMinutes = timeLimitService.computeRemainingMinutes();
                if (remainingMinutes < 1440 && remainingMinutes > 3) {
                    ToastUtils.makeToast(getApplication(), getResources().getString(R.string.timer_x_mins, remainingMinutes), Gravity.TOP, R.color.green).show();
                }
            }
        }
        System.out.println("flags：" + getIntent().getFlags());
    }

    /**
     * Unregisters what onCreate registered before dropping the views; afterwards pageViews and
     * viewPager are null, so no other lifecycle method may run on this instance.
     */
    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(this.screenStateReceiver);
        this.appAdapter = null;
        this.pageViews.clear();
        viewPager.destroyDrawingCache();
        this.pageViews = null;
        viewPager.removeAllViews();
        viewPager = null;
        setContentView(R.layout.empty_layout);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread. When the deleted kid is the one being shown, the
     * home area is set back to the login page and the kid login page is launched through
     * launchPageAndFinish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidDeletedEvent kidDeletedEvent) {
        if (this.kid.getId().equals(kidDeletedEvent.kid.getId())) {
            PrefsUtils.setHomeArea(getApplicationContext(), HomeArea.LOGINHOME.toString());
            launchPageAndFinish("kid_login_page");
        }
    }

    /**
     * Navigation and confirm keys go straight to the base class; the page keys move the pager one
     * page at a time and consume the event.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        System.out.println("homepage-" + keyEvent.getKeyCode() + ":" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_A || keyCode == KeyEvent.KEYCODE_BUTTON_X || keyCode == KeyEvent.KEYCODE_BUTTON_START) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            if (viewPager.getCurrentItem() > 0) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            System.out.println("getChildCount" + viewPager.getChildCount());
            // There is no upper-bound check because ViewPager clamps the index to its last page.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("KidHomePageActivity--onNewIntent");
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.i("KidHomePageActivity", "onPause");
        // Saves the page index and the selected cell on that page for onStart to restore.
        this.currentPage = viewPager.getCurrentItem();
        if (this.pageViews.size() > 0) {
            this.selectedPosition = ((AppListGridView) this.pageViews.get(this.currentPage)).getSelectedItemPosition();
        }
        if (this.soundPlayer != null) {
            this.soundPlayer.pauseMusic();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Starts the app filter service when blocking unapproved apps or locking the home button
        // is on, but the home-button lock also needs usage access: with the lock on and no access,
        // the service is not started even if blocking is on.
        if ((ApplicationImpl.blockUnapprovedApps || ApplicationImpl.lockHomeButtonEnabled) && (!ApplicationImpl.lockHomeButtonEnabled || hasUsageAccess())) {
            AppFilterService.start(getApplicationContext(), this.kid.getId());
        }
        Log.i("KidHomePageActivity", "onResume");
        // Music resumes only while the screen is on.
        if (this.screenOn && this.soundPlayer != null) {
            this.soundPlayer.playNextTrack();
        }
    }

    /**
     * Reloads the current kid and rebuilds the views and pages on every start, so changes made
     * while the activity was stopped take effect.
     */
    @Override
    public final void onStart() {
        super.onStart();
        this.kid = getCurrentKid();
        PrefsUtils.putString3(getApplicationContext(), "pref_login_kid_id", this.kid.getId());
        super.bindViews();
        this.kid.getmDesktopIconSize();
        System.out.println("mKid.getBackground():" + this.kid.getBackground());
        ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
        ImageView imageView = findViewById(R.id.home_bg);
        Kid kid = this.kid;
        imageLoader.loadBackground(imageView, kid.getBackground(), isPortrait(), "page");
        // The new list discards the pages from any earlier start.
        this.pageViews = new ArrayList();
        this.allAppsButton = findViewById(R.id.ibtn_kidhmoe_allapp);
        this.logoutIcon = (ImageView) findViewById(R.id.ibtn_to_login);
        ImageButton imageButton = findViewById(R.id.ibtn_voice_search);
        this.viewPager = findViewById(R.id.vp_kid_apps);
        if (this.screenWidth == 1024 && this.screenHeight == 552) {
            ((RelativeLayout.LayoutParams) this.viewPager.getLayoutParams()).topMargin = 110;
        }
        this.pageIndicator = findViewById(R.id.kid_indicator);
        this.pageIndicator.setOnPageChangeListener(new HomePageChangeListener(this));
        this.pageIndicator.setEnabled(false);
        TextView textView = findViewById(R.id.tv_kidhome_name);
        // The name may use a third of the screen width plus 1%: a width of 1080 gives 360 + 10 =
        // 370.
        textView.setMaxWidth((this.screenWidth / 3) + (this.screenWidth / 100));
        textView.setText(this.kid.getName());
        AvatarLoader.showAvatar((CircleImageView) findViewById(R.id.iv_kidhome_head), AvatarLoader.resolveAvatarPath(this.kid.getAvatar(), this.avatarImages));
        int topMargin = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Same shape rule as in onConfigurationChanged; keep the two in step.
        if (isPortrait()) {
            this.columnCount = 3;
            this.itemsPerPage = (float) this.screenHeight / this.screenWidth >= 2.0 ? 15 : 12;
            topMargin = getResources().getDimensionPixelSize(R.dimen.kid_home_viewpager_margin_top);
        } else {
            this.columnCount = 5;
            this.itemsPerPage = 10;
            topMargin = getResources().getDimensionPixelSize(R.dimen.kid_home_viewpager_margin_top);
        }
        layoutParams.topMargin = topMargin;
        populatePages();
        this.allAppsButton.setSoundEffectsEnabled(false);
        this.allAppsButton.setOnClickListener(this);
        this.logoutIcon.setOnClickListener(this);
        // The restore runs after populatePages so the saved page exists when it is selected.
        this.viewPager.setCurrentItem(this.currentPage);
        this.pageIndicator.notifyDataSetChanged();
        if (this.pageViews.size() > 0 && this.selectedPosition != -1) {
            ((AppListGridView) this.pageViews.get(this.currentPage)).setSelection(this.selectedPosition);
        }
        // If reading the kid's sound settings or preparing the player fails, the player is set to
        // null. Every use checks for null, and only onCreate creates a player, so sound stays off
        // for the rest of this instance.
        try {
            boolean soundEffectEnabled = KidSettings.getBoolean(getApplicationContext(), this.kid, "sound_effect");
            boolean backgroundMusicEnabled = KidSettings.getBoolean(getApplicationContext(), this.kid, "background_music");
            this.soundPlayer.soundEnabled = soundEffectEnabled;
            this.soundPlayer.musicEnabled = backgroundMusicEnabled;
            soundPlayer.prepare();
        } catch (Exception e) {
            this.soundPlayer = null;
        }
        Log.i("KidHomePageActivity", "start");
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (this.soundPlayer != null) {
            // The player is released on each stop; onStart prepares it again before it plays.
            this.soundPlayer.release();
        }
        if (this.appAdapter != null) {
            this.appAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pauses the music and clears the one-time exit hint flag before the base class handles the
     * switch to login.
     */
    @Override
    public final void goKidLogin() {
        if (this.soundPlayer != null) {
            this.soundPlayer.pauseMusic();
        }
        if (PrefsUtils.getBoolean2(getApplicationContext(), "pref_kid_exit_hint")) {
            PrefsUtils.putBoolean(getApplicationContext(), "pref_kid_exit_hint", false);
        }
        super.goKidLogin();
    }

    /**
     * Rebuilds the pages after a refresh and hides the refresh layout if there is one.
     */
    @Override
    public final void onRefreshed() {
        viewPager.removeAllViews();
        populatePages();
        if (this.refreshLayout != null) {
            this.refreshLayout.setVisibility(View.GONE);
        }
    }
}
