package com.ralnoro.common;

import android.content.Context;

import com.ralnoro.utils.NetworkUtils;

/** Whether the app center's online features can be used now: they need a network. */
public final class FeatureCheck {
    private FeatureCheck() {
    }

    public static boolean isAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
