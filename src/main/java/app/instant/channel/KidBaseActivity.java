/*
 * Base activity for instant-channel screens that holds the chosen app or recent-play record, an
 * optional rewarded-ad manager and two overlay panels, a tip layout and a senior-account dialog.
 * Back presses and touches outside either panel close it before normal handling. showOptionMenu
 * places a one-item install/uninstall popup next to an anchor view; its handler deletes app files,
 * opens the store, or opens the senior-account dialog, whose buttons lead to subscription login or
 * a rewarded ad. An InstantRecentlyEvent inserts or updates a recent-play row and posts
 * RecentlyChangedEvent. onCreate registers for events and starts ad loading; onDestroy undoes
 * both.
 */
package app.instant.channel;

import ads.AdManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import common.AppContextHolder;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawainstant.bean.AppBean;
import com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannel21Activity;
import com.ralnoro.zalvovex.iwawainstant.ui.ZalvoVexInstantChannelRecentlyActivity;
import com.ralnoro.zalvovex.iwawainstant.view.OptionMenuView;
import com.ralnoro.zalvovex.iwawainstant.view.OptionMenuPopup;
import com.ralnoro.zalvovex.iwawainstant.view.PopHorizontalScrollView;
import com.ralnoro.zalvovex.iwawainstant.view.PopLayout;
import com.ralnoro.zalvovex.iwawainstant.view.PopVerticalScrollView;
import com.ralnoro.iwawahome2.beans.KidInstantRecently;
import com.ralnoro.iwawahome2.ui.BillingActivity;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.iwawahome2.ui.NumberLoginLayout;

import app.data.HomeDataStore;
import app.helper.AppListHelper;
import app.util2.AppUtils;
import events.InstantRecentlyEvent;
import event.RecentlyChangedEvent;
import menu.OptionMenuItem;
import launch.LaunchUriBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.ThreadMode;

public class KidBaseActivity extends HomeBaseActivity2 {

    /**
     * Threshold for isStorageLow, compared directly with AppContextHolder.getFreeSpace(); a
     * package already in the instant app directory is never blocked by it.
     */
    public final long minStorageMb = 50;
    /**
     * Source of package, title, icon and orientation on screens other than the recent-play one;
     * openStore and onMessageEvent do nothing when it is null there.
     */
    public AppBean app;
    public String channelId;
    /**
     * Used instead of app when this is a ZalvoVexInstantChannelRecentlyActivity; onMessageEvent
     * writes it back to the store as it stands.
     */
    public KidInstantRecently recentlyItem;
    public String sourceId;
    /**
     * Cached result of whether the ad manager had a loaded rewarded ad at the last check; it
     * drives the watch button and is cleared once an ad is shown.
     */
    public boolean adReady;
    public AdManager adManager;
    /**
     * Read once in onCreate; when true no AdManager is created, so adManager stays null and
     * adReady keeps its default false.
     */
    public boolean hidePremiumDialogButtonAds;
    public ImageButton popCloseButton;
    /**
     * Cancelled and set to null by hideTipPopup, so a timer that fires later cannot reopen work on
     * a closed tip.
     */
    public Timer hideTimer;
    public LinearLayout tipBox;
    /**
     * Stays null until the first showSeniorAccount call; every other user checks for null before
     * touching it.
     */
    public RelativeLayout seniorAccountLayout;
    public NumberLoginLayout numberLoginLayout;
    public LinearLayout seniorAccountBox;
    public LinearLayout watchLayout;
    public TextView watchTextView;
    public ImageButton closeButton;
    public RelativeLayout tipLayout;

    public boolean popShown = false;

    /**
     * Runs on the main looper, so ChannelTimerTask can post from its timer thread and the view
     * change still happens on the UI thread; the message carries no data, and the tip is hidden
     * only when AppUtils.hasGameController() returns true.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (AppUtils.hasGameController()) {
                hideTipPopup();
            }

        }
    };

    /**
     * On ACTION_DOWN a touch outside an open overlay closes it and is consumed, so it never
     * reaches the views below; the senior-account dialog is checked before the tip, and every
     * other event goes through normal dispatch.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The dialog counts as open only while its layout is VISIBLE, and a touch inside
            // seniorAccountBox is passed on so its buttons still work.
            if (null != seniorAccountLayout && seniorAccountLayout.getVisibility() == View.VISIBLE && !isTouchInside(ev, seniorAccountBox)) {
                if (null != seniorAccountLayout) {
                    seniorAccountLayout.setVisibility(View.GONE);
                }
                return true;
            } else {

                if (tipLayout != null) {
                    if (tipLayout.getVisibility() == View.VISIBLE && !isTouchInside(ev, tipBox)) {
                        hideTipPopup();
                        return true;
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds a view intent from LaunchUriBuilder using package name, sourceId and screen
     * orientation; the record comes from recentlyItem on the recent-play screen and from app
     * elsewhere, and nothing starts when that record is null.
     */
    public final void openStore() {
        Intent launchAppMarket = new Intent(Intent.ACTION_VIEW);
        Uri marketUri;
        if (this instanceof ZalvoVexInstantChannelRecentlyActivity) {
            if (recentlyItem != null) {
                marketUri = LaunchUriBuilder.build(recentlyItem.getGamePackagename(), sourceId, recentlyItem.getScreenOrientation());
                launchAppMarket.setData(marketUri);
                startActivity(launchAppMarket);
            }
        } else {
            if (app != null) {
                marketUri = LaunchUriBuilder.build(app.getPackageName(), sourceId, app.getScreenOrientation());
                launchAppMarket.setData(marketUri);
                startActivity(launchAppMarket);
            }
        }
    }

    /**
     * Both steps are null-checked and the timer reference is cleared, so a second call only
     * re-hides the layout; onDestroy relies on this to stop the timer.
     */
    public final void hideTipPopup() {
        if (tipLayout != null)
            tipLayout.setVisibility(View.GONE);

        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Runs on the Timer's background thread, so it only posts an empty message to the given
     * activity's uiHandler and leaves the hide decision to handleMessage on the main thread.
     */
    public final class ChannelTimerTask extends TimerTask {

        public final ZalvoVexInstantChannel21Activity activity;

        public ChannelTimerTask(ZalvoVexInstantChannel21Activity activity) {
            this.activity = activity;

        }

        @Override
        public final void run() {
            activity.uiHandler.sendMessage(Message.obtain());
        }

    }

    /**
     * Must run before any back press or subscribe click, because onBackPressed and
     * SubscribeClickListener use numberLoginLayout without a null check.
     */
    public final void initNumberLogin() {

        numberLoginLayout = findViewById(R.id.numberlogin_layout);

        numberLoginLayout.setNumberLoginListener(new NumberLoginLayout.NumberLoginListener() {

            // Cancelling the login needs no extra step here; only a subscribe opens
            // BillingActivity.
            @Override
            public void onCancel() {
            }

            @Override
            public void onSubscribe() {
                startActivity(new Intent(KidBaseActivity.this, BillingActivity.class));
            }
        });
    }

    /**
     * Compares raw screen coordinates of the touch with the view's on-screen box, edges included;
     * for a 100x50 view at (20,300), a touch at (120,350) counts as inside and one at (121,350)
     * does not.
     */
    public final boolean isTouchInside(MotionEvent ev, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float touchX = ev.getRawX();
        float touchY = ev.getRawY();
        return touchX >= location[0] &&
                touchX <= location[0] + view.getWidth() &&
                touchY >= location[1] &&
                touchY <= location[1] + view.getHeight();
    }

    /**
     * Returns true, after showing a toast, only when the package is not in the instant app
     * directory and free space is below minStorageMb; callers stop on true.
     */
    public final boolean isStorageLow(String packageName) {
        boolean isPremium = AppUtils.isInstantAppDirectory(this, packageName);
        if (!isPremium && AppContextHolder.getFreeSpace() < minStorageMb) {
            Toast.makeText(this, R.string.low_internal_storage, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }


    /**
     * A visible login panel is hidden rather than closing the activity; it is set INVISIBLE, not
     * GONE, so it keeps its layout space.
     */
    @Override
    public final void onBackPressed() {

        if (numberLoginLayout.isLoginShowing()) {
            numberLoginLayout.setVisibility(View.INVISIBLE);
        }else{
            super.onBackPressed();
        }
    }
    /**
     * Ad loading starts here so an ad may be ready before the senior-account dialog opens; the
     * AdManager gets this activity to report back to and begins with a zero retry count.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hidePremiumDialogButtonAds = getDataManager().getBooleanSetting("key_hide_premium_dialog_button_ads");
        System.out.println("onCreate");
        if (!hidePremiumDialogButtonAds) {

            adManager = new AdManager();
            adManager.retryCount = 0;
            adManager.activity = this;
            adManager.load(getApplicationContext());
        }
        // Registration is paired with unregister in onDestroy; without it onMessageEvent would
        // never receive InstantRecentlyEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * Clearing the ad manager's rewarded ad, loading flag and activity stops it keeping this
     * activity alive; hideTipPopup cancels the timer, and removing every handler message stops a
     * queued tip-hide from running after destruction.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!hidePremiumDialogButtonAds) {

            if (adManager != null) {
                adManager.rewardedAd = null;
                adManager.loading = false;
                adManager.activity = null;
            }
        }
        EventBus.getDefault().unregister(this);
        hideTipPopup();
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The back key first closes the senior-account dialog, then the tip, each time consuming the
     * event; only when neither is visible does the default handling run.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("kidBaseAcitivity:--onKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != seniorAccountLayout) {
                if (seniorAccountLayout.getVisibility() == View.VISIBLE) {
                    if (null != seniorAccountLayout) {
                        seniorAccountLayout.setVisibility(View.GONE);
                    }
                    return true;
                }
            }

            if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
                hideTipPopup();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Delivered on the main thread; the recent-play screen updates its existing record, while
     * other screens build a new record from app, stamped with the active kid id, the channel id
     * and the current Date as text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(InstantRecentlyEvent event) {

        System.out.println("InstantRecentlyEvent------------------:" + app);
        if (this instanceof ZalvoVexInstantChannelRecentlyActivity) {
            if (recentlyItem != null) {
                HomeDataStore dataStore = getDataManager();
                KidInstantRecently item = recentlyItem;
                // The DAO update is done while holding the data store's lock, so it does not
                // interleave with other code that synchronizes on the same store.
                synchronized (dataStore) {
                    dataStore.instantRecentlyDao.update(item);
                }
                EventBus.getDefault().post(new RecentlyChangedEvent());
            }

        } else {
            if (app != null) {
                KidInstantRecently kidInstantRecently = new KidInstantRecently();
                kidInstantRecently.setKidId(getDataManager().getActiveKidId());
                kidInstantRecently.setGamePackagename(app.getPackageName());
                kidInstantRecently.setThumbnailsUrl(app.getIcon());
                kidInstantRecently.setName(app.getTitle());
                kidInstantRecently.setTime(String.valueOf(new Date()));
                kidInstantRecently.setScreenOrientation(app.getScreenOrientation());
                kidInstantRecently.setChannelId(channelId);
                kidInstantRecently.setAccountAuth(app.getAccountAuth());
                // Both branches then post RecentlyChangedEvent so listeners can refresh their
                // recent lists; nothing is posted when the chosen source record is null.
                getDataManager().insertInstantRecently(kidInstantRecently);
                EventBus.getDefault().post(new RecentlyChangedEvent());
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        System.out.println("onResume");

    }

    @Override
    public final void onStart() {
        super.onStart();
        System.out.println("onStart");
    }

    /**
     * When adManager is null the previous adReady is kept; updateWatchButton then needs
     * watchTextView and watchLayout, which exist only after showSeniorAccount has run.
     */
    public final void updateAdState() {
        if (adManager != null) {
            adReady = adManager.rewardedAd != null;
        }
        System.out.println("mWatchTxt:" + watchTextView + ":" + adReady);
        updateWatchButton();
    }

    /**
     * The same flag picks both the label (watch versus wait) and the background color, so text and
     * color always agree.
     */
    public final void updateWatchButton() {
        watchTextView.setText(adReady ? R.string.prem_dlg_btn_watch_ad_video : R.string.prem_dlg_btn_wait_ad_video);
        int bkgColor = adReady ? R.color.iwawainstantchannel_advertising_buttom1 : R.color.iwawainstantchannel_advertising_buttom2;
        watchLayout.setBackgroundColor(getResources().getColor(bkgColor));
    }

    /**
     * Shows a one-item popup for packageName next to view: "uninstall" when the package is in the
     * instant app directory, otherwise "install". It stops early when storage is low, measures the
     * content, then tries above, below, left and right of the anchor and shows it at the first
     * placement that fits.
     */
    public final void showOptionMenu(String packageName, String targetName, View view) {

        if (isStorageLow(packageName)) return;
        boolean isPremium = AppUtils.isInstantAppDirectory(KidBaseActivity.this, packageName);
        OptionMenuPopup optionMenuPopup = new OptionMenuPopup(this);
        optionMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background with focusable and outside-touchable set lets a touch outside
        // the popup dismiss it.
        optionMenuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionMenuPopup.setFocusable(true);
        optionMenuPopup.setOutsideTouchable(true);
        OptionMenuView optionMenuView = new OptionMenuView(this, null, 0);
        optionMenuView.setOnOptionMenuClickListener(optionMenuPopup);
        PopLayout popLayout = new PopLayout(this, null, 0);
        optionMenuPopup.popLayout = popLayout;
        ViewGroup rootView = createRootView(optionMenuPopup, optionMenuView);
        popLayout.addView(rootView);
        TextView textView = new TextView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The content is a RelativeLayout holding the scrolling menu plus a centered TextView that
        // repeats the option text.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.addView(popLayout);
        relativeLayout.addView(textView, layoutParams);
        optionMenuPopup.setContentView(relativeLayout);
        // The click handler receives the premium flag and names computed here, so its action
        // matches the label shown.
        optionMenuPopup.listener = new OptionMenuClickListener(this, isPremium, packageName, targetName);
        int optionStringResId = isPremium ? R.string.uninstall : R.string.install;
        String option = getString(optionStringResId);
        OptionMenuItem optionMenuItem = new OptionMenuItem();
        optionMenuItem.title = option;
        final List<OptionMenuItem> optionMenuItems = Arrays.asList(optionMenuItem);
        optionMenuView.setOptionMenus(optionMenuItems);
        // Measuring with UNSPECIFIED gives the content's natural size, which every fit check and
        // offset below uses.
        if (optionMenuPopup.getContentView() != null) {
            optionMenuPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        int textSize = getResources().getDimensionPixelSize(R.dimen.iwawainstantchannel_head_size);
        textView.setText(option);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        optionMenuView.refreshMenus();


        Point off = new Point(-1, -1);
        Rect frm = new Rect();

        final int[] loc = new int[2];
        view.getLocationInWindow(loc);

        // off starts at (-1,-1), so it is set to the anchor's centre; a 80x60 anchor gives
        // (40,30).
        if (off.x < 0 || off.y < 0) {
            off.set(view.getWidth() >> 1, view.getHeight() >> 1);
        }

        // frm starts empty, so it is filled with the window's visible display frame, the area
        // every placement must fit in.
        if (frm.isEmpty() || !frm.contains(loc[0] + off.x, loc[1] + off.y)) {
            view.getWindowVisibleDisplayFrame(frm);
        }

        // rect is the popup placed just under the anchor's left edge; result then moves it so its
        // centre sits on the anchor's centre p.
        Rect rect = convert(loc[0], loc[1], view.getWidth(), view.getHeight(),
                optionMenuPopup.getContentView().getMeasuredWidth(),
                optionMenuPopup.getContentView().getMeasuredHeight());
        Point p = new Point(loc[0] + off.x, loc[1] + off.y);

        final Rect result = new Rect(rect);
        result.offset(p.x - result.centerX(), p.y - result.centerY());

        // If the centred popup spills out of the frame it is pushed back in on each axis; for
        // example a top of -20 with a frame top of 0 gives dy = 20.
        if (!frm.contains(result)) {
            int dx = 0;
            int dy = 0;
            if (result.top < frm.top) {
                dy = frm.top - result.top;
            } else if (result.bottom > frm.bottom) {
                dy = -(result.bottom - frm.bottom);
            }
            if (result.left < frm.left) {
                dx = frm.left - result.left;
            } else if (result.right > frm.right) {
                dx = -(result.right - frm.right);
            }
            result.offset(dx, dy);
        }

        // op is how far the clamped popup moved from the under-anchor spot; with anchor (100,200)
        // 80x80 and content 120x40, rect is (100,280,220,320), centring gives (80,220,200,260), so
        // op = (-20,-60).
        Point op = new Point(result.left - rect.left, result.top - rect.top);

        // The system status bar height is read so the "above" placement also leaves room for the
        // status bar.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelSize(resourceId);

        // 156 encodes the placements to try, two bits each: above, below, left, right
        for (int mode = 156; ;) {
            PopLayout window = optionMenuPopup.popLayout;
            switch (mode & 3) {
                case 0: // above the anchor
                    if (loc[1] - optionMenuPopup.getContentView().getMeasuredHeight() - statusBarHeight > frm.top) {
                        window.setSiteMode(3);
                        // setOffset gets the anchor centre's position relative to the popup's
                        // shifted origin, horizontally for above/below and vertically for
                        // left/right.
                        window.setOffset(off.x - op.x);
                        // showAsDropDown measures from the anchor's bottom-left, so subtracting
                        // the anchor and content heights puts the popup's bottom on the anchor's
                        // top.
                        optionMenuPopup.showAsDropDown(view, op.x, -view.getHeight() - optionMenuPopup.getContentView().getMeasuredHeight());
                        return;
                    }
                    break;
                case 3: // below the anchor
                    if (loc[1] + view.getHeight() + optionMenuPopup.getContentView().getMeasuredHeight() < frm.bottom) {
                        int layoutSize = view.getContext().getResources().getDimensionPixelSize(R.dimen.iwawainstantchannel_gridview_item_width);
                        int mPadding = AppListHelper.dpToPx(view.getContext(), 12);
                        window.setSiteMode(0);
                        window.setOffset(off.x - op.x);
                        // Below, the vertical offset comes from the grid item width dimension plus
                        // 12dp, not from the anchor height.
                        optionMenuPopup.showAsDropDown(view, op.x, -view.getHeight() + layoutSize + mPadding);
                        return;
                    }
                    break;
                case 1: // left of the anchor
                    if (loc[0] - optionMenuPopup.getContentView().getMeasuredWidth() > frm.left) {
                        window.setSiteMode(2);
                        window.setOffset(-off.y - op.y);
                        // A negative x offset equal to the content width puts the popup's right
                        // edge on the anchor's left edge.
                        optionMenuPopup.showAsDropDown(view, -optionMenuPopup.getContentView().getMeasuredWidth(), op.y);
                        return;
                    }
                    break;
                case 2: // right of the anchor
                    if (loc[0] + view.getWidth() + optionMenuPopup.getContentView().getMeasuredWidth() < frm.right) {
                        window.setSiteMode(1);
                        window.setOffset(-off.y - op.y);
                        // An x offset equal to the anchor width starts the popup at the anchor's
                        // right edge.
                        optionMenuPopup.showAsDropDown(view, view.getWidth(), op.y);
                        return;
                    }
                    break;
            }

            if ((mode >>= 2) <= 0) {
                break;
            }
        }
    }

    /**
     * Picks a horizontal scroll view when the menu orientation is 0 and a vertical one otherwise,
     * creating it on the popup only if absent, with both scroll bars off, then adds the menu into
     * it.
     */
    private ViewGroup createRootView(OptionMenuPopup popup, OptionMenuView content) {
        ViewGroup scrollView;
        if (content.getOrientation() == 0) {
            if (null == popup.horizontalScrollView) {
                popup.horizontalScrollView = new PopHorizontalScrollView(this);
                popup.horizontalScrollView.setHorizontalScrollBarEnabled(false);
                popup.horizontalScrollView.setVerticalScrollBarEnabled(false);
            }
            scrollView = popup.horizontalScrollView;
        } else {
            if (null == popup.verticalScrollView) {
                popup.verticalScrollView = new PopVerticalScrollView(this);
                popup.verticalScrollView.setHorizontalScrollBarEnabled(false);
                popup.verticalScrollView.setVerticalScrollBarEnabled(false);
            }
            scrollView = popup.verticalScrollView;
        }
        scrollView.addView(content);
        return scrollView;
    }

    /**
     * Returns the content box placed directly under the anchor with their left edges aligned;
     * float values are cut to int when copied into the Rect.
     */
    private static Rect convert(int x, int y, int anchorWidth, int anchorHeight, int contentWidth, int contentHeight) {
        RectF rect = new RectF(x, y + (float) anchorHeight, x + contentWidth, y + contentHeight + (float) anchorHeight);
        return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    /**
     * The first call looks up the dialog views, refreshes adReady, sets the watch button and
     * attaches the subscribe, watch and close listeners; later calls only make the cached layout
     * visible, so adReady is then refreshed only through updateAdState.
     */
    public final void showSeniorAccount() {
        if (null != seniorAccountLayout) {
            seniorAccountLayout.setVisibility(View.VISIBLE);
        } else {
            if (adManager != null) {
                adReady = adManager.rewardedAd != null;
            }

            // seniorAccountBox must be found together with the layout, because dispatchTouchEvent
            // measures it whenever the layout is visible.
            seniorAccountLayout = findViewById(R.id.senior_account_layout);
            seniorAccountBox = findViewById(R.id.ll_senior_account_box);
            closeButton = findViewById(R.id.btn_close);

            seniorAccountLayout.setVisibility(View.VISIBLE);
            LinearLayout subscribeLayout = findViewById(R.id.ll_subscribe);
            watchLayout = findViewById(R.id.ll_watch);

            watchTextView = findViewById(R.id.tv_watch_txt);
            updateWatchButton();

            subscribeLayout.setOnClickListener(new SubscribeClickListener(this));
            watchLayout.setOnClickListener(new WatchAdClickListener(this));
            closeButton.setOnClickListener(new CloseClickListener(this));
        }
    }
}
