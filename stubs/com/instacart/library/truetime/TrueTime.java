// Stand-in for the TrueTime NTP library (not served by a registry): the device clock is the true time.
package com.instacart.library.truetime;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the TrueTime NTP library (not served by a registry). This machine has no time
 * server to ask: initialize() takes the device clock as the true time.
 */
public class TrueTime {
    private static boolean initialized;

    public static TrueTime build() {
        return new TrueTime();
    }

    public TrueTime withSharedPreferencesCache(Context context) {
        return this;
    }

    public TrueTime withNtpHost(String host) {
        return this;
    }

    public void initialize() throws IOException {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
