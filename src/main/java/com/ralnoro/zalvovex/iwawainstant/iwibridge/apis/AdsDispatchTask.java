/*
 * Runnable bundling an AdsApis, a Json request and a string. On run, it calls one of three AdsApis
 * query handlers picked by the selector.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

import com.ralnoro.util.Json;

public final class AdsDispatchTask implements Runnable {
    public final int selector;
    public final AdsApis apis;
    public final Json json;
    public final String text;

    public AdsDispatchTask(int selector, AdsApis apis, Json json, String s) {
        this.selector = selector;
        this.apis = apis;
        this.json = json;
        this.text = s;
    }

    @Override
    public final void run() {
        // Selector 0 gets the banner ad alignment and 1 checks whether an interstitial ad is
        // loaded. Any other value checks whether a rewarded ad is loaded.
        switch (this.selector) {
            case 0: {
                AdsApis.runGetBannerAdAlign(this.apis, this.json, this.text);
                break;
            }
            case 1: {
                AdsApis.runIsInterstitialAdLoaded(this.apis, this.json, this.text);
                break;
            }
            default: {
                AdsApis.runIsRewardedAdLoaded(this.apis, this.json, this.text);
            }
        }
    }

    /**
     * Takes no selector and fixes it at 0, so a task built with this constructor always runs the
     * banner-alignment handler.
     */
    public AdsDispatchTask(AdsApis apis, Json json, String s) {
        this.selector = 0;
        this.apis = apis;
        this.text = s;
        this.json = json;
    }

}
