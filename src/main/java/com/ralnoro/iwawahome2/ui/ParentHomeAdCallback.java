/*
 * Full-screen ad callback for ParentHomepageActivity, reached through an owner object: dismissal
 * or a failure to show both lead to the activity's login page, and a shown ad schedules a
 * CallbackTask on the activity's adLayout.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import app.billing.CallbackTask;

/**
 * Shows the login page once the full screen ad is dismissed or fails to show.
 */
public final class ParentHomeAdCallback
        extends FullScreenContentCallback {

    public final ParentHomepageActivity.AdCallbackOwner owner;

    public ParentHomeAdCallback(ParentHomepageActivity.AdCallbackOwner owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        owner.activity.showLoginPage();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull final AdError adError) {
        owner.activity.showLoginPage();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        final View layout = owner.activity.adLayout;

        if (layout != null) {
            // Posted 100 ms later, and only when adLayout exists; CallbackTask receives this
            // callback and the code 6.
            layout.postDelayed(new CallbackTask(
                    this, 6), 100
            );
        }
    }
}
