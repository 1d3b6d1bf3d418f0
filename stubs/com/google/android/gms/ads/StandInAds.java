// Part of the AdMob stand-in (no such class in AdMob): every ad load ends here, in the load-failed callback
// with a no-fill error, run on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    public interface LoadFailure {
        void onAdFailedToLoad(LoadAdError error);
    }

    private StandInAds() {
    }

    public static void failLoad(final LoadFailure callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }
}
