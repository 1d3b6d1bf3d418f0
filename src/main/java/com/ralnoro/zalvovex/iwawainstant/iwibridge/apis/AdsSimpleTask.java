/*
 * Runnable carrying one string and a selector fixed at construction. When run, it destroys a
 * rewarded ad for selector 0 or shows an interstitial ad for any other selector value.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

public final class AdsSimpleTask implements Runnable {
    public final int selector;
    public final AdsApis apis;
    public final String text;

    public AdsSimpleTask(AdsApis apis, String s, int n) {
        this.selector = n;
        this.apis = apis;
        this.text = s;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0: {
                AdsApis.runDestroyRewardedAd(this.apis, this.text);
                break;
            }
            default: {
                AdsApis.runShowInterstitialAd(this.apis, this.text);
            }
        }
    }

}
