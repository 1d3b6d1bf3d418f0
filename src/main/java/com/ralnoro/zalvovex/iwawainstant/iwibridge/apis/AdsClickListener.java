/*
 * Click listener with no state of its own that passes each clicked view to
 * AdsApis.onInterstitialLayoutClicked.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

import android.view.View;

public final class AdsClickListener implements View.OnClickListener {

    public AdsClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AdsApis.onInterstitialLayoutClicked(view);
    }

}
