/*
 * Shows or hides the login page's ad container based on the ad load result: visible once an ad
 * loads and gone if loading fails. It does nothing when the activity has no container.
 */
package com.ralnoro.iwawahome2.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public final class KidLoginAdListener extends AdListener {

    public final KidLoginPageActivity activity;

    public KidLoginAdListener(KidLoginPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        if (activity.adContainer != null) {
            activity.adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (activity.adContainer != null) {
            activity.adContainer.setVisibility(View.VISIBLE);
        }
    }
}
