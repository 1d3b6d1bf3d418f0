/*
 * Shared base for home-screen activities that runs two permission flows and an optional banner ad.
 * checkPermissionAndStart opens the usage-access settings and, through scheduleTimer, starts a
 * Timer whose MessageTimerTask posts a message to handler every second. handler polls the
 * permission and, once it holds, cancels the timer and either relaunches the activity from its own
 * intent or, on Android 10 and later without overlay permission, moves on to the overlay settings
 * with a second polling timer. The ad path loads an AdView inside adContainer, shows the container
 * only after a load succeeds, rebuilds the view on configuration changes and forwards pause,
 * resume and destroy to it, while PermissionDialogFragment explains the usage-access request and
 * calls back into the host through onActivateClicked and onCancelClicked.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.enums.Account;
import com.ralnoro.register.RegisterActivity;
import com.ralnoro.utils.NetworkUtils;
import app.util.TextUtil;
import dialogs.BaseDialogFragment;
import app.register2.RegisterConfig2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Use for activities to check permission and show permission dialog.
 */
public class HomeBaseActivity extends HomeBaseActivity2 {

    /**
     * Set in onCreate from ApplicationImpl.isPaidAccount(); outside RegisterActivity, initAdView
     * only loads an ad while this is false.
     */
    public boolean adEnabled;
    public Account account;
    public AdView adView;
    public AdRequest adRequest;
    public ViewGroup adContainer;

    public TitleBar titleBar;
    /**
     * At most one timer exists at a time: scheduleTimer does nothing while this is non-null, and
     * cancelTimer resets it to null.
     */
    public Timer timer;
    /**
     * Gates the usage-access flow: while false, checkPermissionAndStart skips the settings screen,
     * and message 1 or 3 stops polling on its first tick.
     */
    public boolean hasPendingStart = false;

    // 1: check usage access, 2: check overlay permission, 3: restart after usage access
    public final Handler handler = new Handler() {
        // Runs on the looper of the thread that created the activity, so the checks posted once a
        // second from the Timer thread touch the activity there. Each case cancels the timer as
        // soon as its condition holds; otherwise it waits for the next tick.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // restartActivity may start the overlay timer next, which works because
                    // cancelTimer has just cleared the old one.
                    if (hasUsageAccess() || !hasPendingStart) {
                        cancelTimer();
                        restartActivity();
                    }
                    break;
                case 2:
                    // Before Android 10 the overlay check is skipped and polling just stops.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (Settings.canDrawOverlays(HomeBaseActivity.this)) {
                            cancelTimer();
                            // Finishing and starting the same intent creates the activity afresh
                            // with the permission now in place.
                            Intent reboot = getIntent();
                            finish();
                            startActivity(reboot);
                        }
                    } else {
                        cancelTimer();
                    }
                    break;
                case 3:
                    if (hasUsageAccess() || !hasPendingStart) {
                        cancelTimer();
                        Intent reboot = getIntent();
                        finish();
                        startActivity(reboot);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Empty hook called by PermissionDialogFragment's activate button before the dialog is
     * dismissed; subclasses override it.
     */
    public void onActivateClicked() {
    }

    /**
     * Empty hook for the cancel button, also called before dismissal.
     */
    public void onCancelClicked() {
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Loads an ad only when this is a RegisterActivity, or when adEnabled is false, the network is
     * available and RegisterConfig2 reports no register config. In every other case it returns
     * before touching any view. ad_view and ad_container must exist in the current layout.
     */
    public void initAdView() {
        if (!((this instanceof RegisterActivity)
                || (!this.adEnabled
                && NetworkUtils.isNetworkAvailable(getApplicationContext())
                && !RegisterConfig2.hasRegisterConfig()))) {
            return;
        }

        Log.d("HomeBaseActivity", "init ad view");

        adView = findViewById(R.id.ad_view);
        adContainer = findViewById(R.id.ad_container);

        // The network extras cap the ad content rating at "G".
        Bundle extras = TextUtil.bundleOf("max_ad_content_rating", "G");
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // The container is hidden on failure and shown on success. The null checks cover
                // removeAdView running before the callback arrives.
                if (adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        adView.loadAd(adRequest);
    }

    /**
     * Detaches adContainer from its parent and destroys the ad. Afterwards both fields are null,
     * so onConfigurationChanged, onPause, onResume and onDestroy skip the ad. The container must
     * still have a parent when this runs.
     */
    public final void removeAdView() {
        if (adContainer != null) {
            ((ViewGroup) adContainer.getParent()).removeView(adContainer);
            if (adView != null) {
                adView.destroy();
            }
            adContainer = null;
            adView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebuilds the banner so SMART_BANNER measures its size for the new screen width, keeping
        // the ad unit id and layout params. adContainer is expected to be non-null whenever adView
        // is.
        if (adView != null) {
            final String adUnitId = adView.getAdUnitId();
            final ViewGroup.LayoutParams lp = adView.getLayoutParams();
            adContainer.removeView(adView);
            adView = null;
            AdView newAdView = new AdView(this);
            newAdView.setAdSize(AdSize.SMART_BANNER);
            newAdView.setAdUnitId(adUnitId);
            // The id lets initAdView find the new view through findViewById(R.id.ad_view).
            newAdView.setId(R.id.ad_view);
            newAdView.setLayoutParams(lp);
            adContainer.addView(newAdView);
            // The container stays hidden until the listener set in initAdView reports a load; if
            // initAdView returns early, it stays hidden.
            adContainer.setVisibility(View.GONE);
            initAdView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adEnabled = ApplicationImpl.isPaidAccount();
        account = ApplicationImpl.accountType;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        cancelTimer();
        // Drops messages the timer has already queued, so no relaunch or settings check runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * The messageType is mapped to a handler message by MessageTimerTask: 0 to 1, 1 to 2, 2 to 3.
     * The first tick comes after 1000 ms and then every 1000 ms. While a timer is running the call
     * is ignored, including its messageType.
     */
    public final void scheduleTimer(final int messageType) {
        if (timer != null) return;
        timer = new Timer();
        timer.scheduleAtFixedRate(new MessageTimerTask(messageType), 1000, 1000);
    }

    /**
     * On Android 10 and later without overlay permission, starts polling with message 2 and opens
     * the overlay settings for this package with request code 1070. Otherwise it relaunches right
     * away.
     */
    public final void restartActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !Settings.canDrawOverlays(HomeBaseActivity.this)) {
            scheduleTimer(1);
            // 尚未启用"显示在其他应用上层"选项, 弹出系统设置来启用
            Intent permissionIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(permissionIntent, 1070);
        } else {
            cancelTimer();
            Intent reboot = getIntent();
            finish();
            startActivity(reboot);
        }
    }

    public final void checkPermissionAndStart() {
        // Example: without usage access and with hasPendingStart true, the settings open and
        // message 1 is polled each second. If openUsageAccessSettings throws, no timer starts and
        // the exception is only printed.
        if (!hasUsageAccess() && hasPendingStart) {
            try {
                openUsageAccessSettings();
                scheduleTimer(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With usage access present or nothing pending, only a missing overlay permission on
            // Android 10 and later triggers restartActivity; otherwise nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && !Settings.canDrawOverlays(this)) {
                restartActivity();
            }
        }
    }

    /**
     * Permission dialog.
     */
    public static final class PermissionDialogFragment extends
            BaseDialogFragment {

        /**
         * These values of permissionType pick the dialog texts; any other value leaves title,
         * subtitle and prompt null.
         */
        private static final int LOCK_TYPE_BLOCK_UNAPPROVED = 0;
        private static final int LOCK_TYPE_SHOW_APP_STATISTICS = 1;
        private static final int LOCK_TYPE_SHOW_APP_TIME_LIMIT = 2;

        public int permissionType;
        public TextView titleView;
        public TextView subtitleView;
        public TextView promptView;
        public TextView detailsView;
        public ImageView switchIcon;
        public ImageView radioIcon;
        public Button activateButton;
        public Button cancelButton;

        /**
         * Leaves permissionType at 0, the block-unapproved texts.
         */
        public PermissionDialogFragment() {
            super(0);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // After the title is set, FEATURE_NO_TITLE hides the standard title area so the
            // inflated layout provides its own. requestFeature must run before the dialog content
            // is set.
            dialog.setTitle(R.string.security_dlg_lock_volume_range_title);
            Window window = dialog.getWindow();
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // The retained instance keeps permissionType across configuration changes.
            setRetainInstance(true);
            return dialog;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater,
                final ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            final Window window = getDialog().getWindow();
            // Inflated against the window's content view only to get layout params, without
            // attaching; the fragment attaches the returned view.
            final View view = inflater.inflate(
                    R.layout.child_lock_prompt, (ViewGroup) window.findViewById(android.R.id.content),
                    false
            );

            titleView = view.findViewById(R.id.mPermissonTitle);
            subtitleView = view.findViewById(R.id.mmPermissonSubtitle);
            promptView = view.findViewById(R.id.mPromptText);
            detailsView = view.findViewById(R.id.mDetails);
            switchIcon = view.findViewById(R.id.mSwitch);
            radioIcon = view.findViewById(R.id.mRadioButton);

            activateButton = view.findViewById(R.id.btn_activate);
            cancelButton = view.findViewById(R.id.btn_cancel);

            String title = null;
            String subtitle = null;
            String prompt = null;
            // All three types share the usage-access prompt, formatted with the app name; only
            // title and subtitle differ.
            if (permissionType == LOCK_TYPE_BLOCK_UNAPPROVED) {
                title = getString(R.string.security_lst_itm_block_unapproved_app_title);
                subtitle = getString(R.string.security_lst_itm_block_unapproved_app_subtitle);
                prompt = getString(
                        R.string.permisson_dlg_lbl_usage_access, getString(R.string.app_name));
            } else if (permissionType == LOCK_TYPE_SHOW_APP_STATISTICS) {
                title = getString(R.string.permisson_dlg_title_statistics);
                subtitle = getString(R.string.permisson_dlg_subtitle_usagestats);
                prompt = getString(
                        R.string.permisson_dlg_lbl_usage_access, getString(R.string.app_name));
            } else if (permissionType == LOCK_TYPE_SHOW_APP_TIME_LIMIT) {
                title = getString(R.string.permisson_dlg_title_timelimit);
                subtitle = getString(R.string.permisson_dlg_subtitle_timelimit);
                prompt = getString(
                        R.string.permisson_dlg_lbl_usage_access, getString(R.string.app_name));
            }

            titleView.setText(title);
            subtitleView.setText(subtitle);
            promptView.setText(prompt);
            // For every type the switch icon is shown, and the radio icon and details text are
            // hidden.
            switchIcon.setVisibility(View.VISIBLE);
            radioIcon.setVisibility(View.GONE);
            detailsView.setVisibility(View.GONE);

            // getActivity() is cast to HomeBaseActivity, so the fragment must be hosted by one;
            // the hook runs before dismissal.
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeBaseActivity) getActivity()).onActivateClicked();
                    dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeBaseActivity) getActivity()).onCancelClicked();
                    dismiss();
                }
            });

            // The transparent window background lets the layout's own shape show; width comes from
            // a dimension and height wraps the content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final int width = getResources().getDimensionPixelSize(R.dimen.children_create_box_width);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

            return view;
        }

        /**
         * Sets which text set the dialog shows, one of the LOCK_TYPE values.
         */
        public PermissionDialogFragment(int permissionType) {
            super(0);
            this.permissionType = permissionType;
        }
    }

    /**
     * Runs on the Timer thread and only posts a message to handler each tick; all checks run on
     * the handler side.
     */
    public final class MessageTimerTask extends TimerTask {
        public final int messageType;

        public MessageTimerTask(final int messageType) {
            super();
            this.messageType = messageType;
        }

        @Override
        public void run() {
            Message message = Message.obtain();

            // An unknown messageType leaves what at 0, which the handler's default case ignores.
            switch (messageType) {
                case 0:
                    message.what = 1;
                    break;
                case 1:
                    message.what = 2;
                    break;
                case 2:
                    message.what = 3;
                    break;
                default:
                    break;
            }
            handler.sendMessage(message);
        }
    }
}
