// Stand-in for AdMob's LoadAdError: why an ad did not load (with the stand-in: always no fill).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
