package ads;

import android.content.Context;

import androidx.annotation.NonNull;

import app.instant.channel.KidBaseActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads the rewarded ad that the channel screens' upsell offers to watch, retrying a failed load
 * a few times, and tells the screen when it is ready.
 */
public final class AdManager {
    public static final String AD_UNIT_ID = "instant_channel_rewarded";
    public static final int MAX_RETRIES = 3;

    public int retryCount;
    public KidBaseActivity activity;
    public RewardedAd rewardedAd;
    public boolean loading;
    public boolean rewarded;

    public void load(final Context context) {
        if (loading || rewardedAd != null) {
            return;
        }
        loading = true;
        RewardedAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                loading = false;
                retryCount = 0;
                rewardedAd = ad;
                if (activity != null && activity.seniorAccountLayout != null) {
                    activity.updateAdState();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                loading = false;
                rewardedAd = null;
                if (activity != null && retryCount++ < MAX_RETRIES) {
                    load(context);
                }
            }
        });
    }
}
