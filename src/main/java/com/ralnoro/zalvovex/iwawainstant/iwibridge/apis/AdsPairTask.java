/*
 * Runnable that passes two strings to an AdsApis creation handler, chosen once by the selector
 * given to its constructor.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

public final class AdsPairTask implements Runnable {
    public final int selector;
    public final AdsApis apis;
    public final String first;
    public final String second;

    public AdsPairTask(AdsApis apis, String first, String second, int n) {
        this.selector = n;
        this.apis = apis;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Selector 0 creates a rewarded ad; any other value creates a banner ad. Both receive the
        // two strings in constructor order.
        switch (this.selector) {
            case 0: {
                AdsApis.runCreateRewardedAd(this.apis, this.first, this.second);
                break;
            }
            default: {
                AdsApis.runCreateBannerAd(this.apis, this.first, this.second);
            }
        }
    }

}
