/*
 * Runnable holding an AdsApis, a Json request and a string. On run, it forwards them to one of
 * four banner or reward handlers chosen by the selector.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

import com.ralnoro.util.Json;

public final class AdsJsonTask implements Runnable {
    public final int selector;
    public final AdsApis apis;
    public final String text;
    public final Json json;

    public AdsJsonTask(int selector, AdsApis apis, Json json, String s) {
        this.selector = selector;
        this.apis = apis;
        this.text = s;
        this.json = json;
    }

    @Override
    public final void run() {
        // 0 hides the banner, 1 gets the banner size and 2 gets the reward item. Every other
        // value, including negatives, shows the banner ad.
        switch (this.selector) {
            case 0: {
                AdsApis.runHideBannerAd(this.apis, this.json, this.text);
                break;
            }
            case 1: {
                AdsApis.runGetBannerAdSize(this.apis, this.json, this.text);
                break;
            }
            case 2: {
                AdsApis.runGetRewardItem(this.apis, this.json, this.text);
                break;
            }
            default: {
                AdsApis.runShowBannerAd(this.apis, this.json, this.text);
            }
        }
    }

}
