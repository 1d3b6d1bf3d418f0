/*
 * Plays the rewarded ad from the senior-account dialog when one was marked ready, and records in
 * the ad manager whether the reward was earned; otherwise it tells the user with a long toast that
 * no ad video is available.
 */
package app.instant.channel;

import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ralnoro.zalvovex.iwawahome.R;

import ads.AdManager;

public final class WatchAdClickListener
        implements View.OnClickListener {
    public final KidBaseActivity activity;

    public WatchAdClickListener(KidBaseActivity kidBaseActivity) {
        super();
        this.activity = kidBaseActivity;
    }

    @Override
    public final void onClick(View v) {
        System.out.println("isSuccessful:" + this.activity.adReady);
        if (this.activity.adReady) {

            final AdManager adManager = this.activity.adManager;
            if (adManager != null) {
                // The reward flag is reset before showing, so only this showing's reward callback
                // can set it to true.
                adManager.rewarded = false;
                RewardedAd rewardedAd = adManager.rewardedAd;
                if (rewardedAd != null) {
                    rewardedAd.show(this.activity, rewardItem -> adManager.rewarded = true);
                }
            }
            // adReady is cleared even if no ad object was present, so the same ad cannot be shown
            // twice; the dialog closes in either case.
            this.activity.adReady = false;
            if (null != this.activity.seniorAccountLayout) {
                this.activity.seniorAccountLayout.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(this.activity, R.string.prem_dlg_msg_no_ad_video, Toast.LENGTH_LONG).show();
        }
    }
}
