/*
 * Runnable that carries one ad call with a string argument. When run, it forwards the call to one
 * of three static AdsApis handlers, chosen by the selector fixed at construction.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

public final class AdsCallTask implements Runnable {
    public final int selector;
    public final AdsApis apis;
    public final String text;

    public AdsCallTask(AdsApis apis, String s, int n) {
        this.selector = n;
        this.apis = apis;
        this.text = s;
    }

    @Override
    public final void run() {
        // Selector 0 destroys a banner ad and 1 shows a rewarded ad. Any other value, negative
        // ones included, destroys an interstitial ad.
        switch (this.selector) {
            case 0: {
                AdsApis.runDestroyBannerAd(this.apis, this.text);
                break;
            }
            case 1: {
                AdsApis.runShowRewardedAd(this.apis, this.text);
                break;
            }
            default: {
                AdsApis.runDestroyInterstitialAd(this.apis, this.text);
            }
        }
    }

}
