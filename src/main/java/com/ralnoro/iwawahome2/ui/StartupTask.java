/*
 * Startup work that ApplicationImpl.onCreate runs on a background thread, reaching the application
 * through ApplicationImpl.instance, which must already be set. It resets the launcher demo pref
 * and configures and initializes mobile ads for unpaid accounts. It also starts an NTP sync on the
 * shared executor. Finally it wires AuthManager once, only when Google Play services are
 * available: an auth-state listener, a profile-update receiver and a screen on/off receiver.
 */
package com.ralnoro.iwawahome2.ui;

import app.sync.AuthManager;
import app.sync.AuthManager.AuthReceiver;
import app.sync.AuthStateHandler;
import app.sync.ProfileUpdateReceiver;
import app.callbacks.ComponentHelper;
import app.callbacks.SystemApiHelper;
import executors.AppExecutors;
import app.config.xml.NtpSyncTask;
import app.config.xml.PrefsUtils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.Arrays;
import java.util.List;

public final class StartupTask implements Runnable {

    public StartupTask() {

    }

    @Override
    public void run() {
        PrefsUtils.putString3(ApplicationImpl.instance,
                "pref_launcher_selection_demo", "FALSE");
        if (!ApplicationImpl.isPaidAccount()) {
            List<String> testDeviceIds = Arrays.asList(new String[]{
                "495AAB8560B6DC58E220BD954123EA2B",
                "840508054086679944B89909BA80E459",
                "23F3B6794A26A55F5438EA04CF08354F",
                "3B870599F01B78A21047DF531D1E0B20"});
                // The request configuration is set before initialize, so ads start as
                // child-directed with a G content rating, and the listed device ids get test ads.
                MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                .setTestDeviceIds(testDeviceIds)
                .build());
            MobileAds.initialize(ApplicationImpl.instance);
        }

        ApplicationImpl.instance.getApplicationContext();
        new NtpSyncTask(ApplicationImpl.instance).executeOnExecutor(AppExecutors.getInstance().executor);

        // 初始化登录
        AuthManager.getInstance(ApplicationImpl.instance).configResId = R.xml.configuration;

        AuthManager authManager = AuthManager.getInstance(ApplicationImpl.instance);
        // The initialized flag keeps listeners and receivers from being registered twice on the
        // shared AuthManager. When Play services are unavailable it stays false, so a later run
        // tries again.
        if (!authManager.initialized) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            Context context = authManager.context;
            // 0 means Google Play services are available
            if (apiAvailability.isGooglePlayServicesAvailable(context) == 0) {
                authManager.authStateListener = new AuthStateHandler(authManager);
                FirebaseAuth.getInstance().addAuthStateListener(authManager.authStateListener);
                authManager.profileUpdateReceiver = new ProfileUpdateReceiver();
                IntentFilter profileFilter = new IntentFilter();
                profileFilter.addAction("iwawaauth.intent.action.PROFILE_UPDATED");
                try {
                    IntentFilter screenFilter = new IntentFilter();
                    screenFilter.addAction(Intent.ACTION_SCREEN_ON);
                    screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    // The screen receiver is the one AuthManager already holds; only the profile
                    // receiver is created here.
                    AuthReceiver screenReceiver = authManager.screenReceiver;
                    // From Android 14 registration goes through the helper classes; older versions
                    // register directly on the context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ComponentHelper.registerContextReceiver(context, authManager.profileUpdateReceiver, profileFilter);
                        SystemApiHelper.registerSystemReceiver(context, screenReceiver, screenFilter);
                    } else {
                        context.registerReceiver(authManager.profileUpdateReceiver, profileFilter);
                        context.registerReceiver(screenReceiver, screenFilter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set even when receiver registration threw, because that exception is caught
                // above, so a failed registration is not retried.
                authManager.initialized = true;
            }
        }
    }
}
