// Stand-in for the SensorsData analytics SDK's SAConfigOptions: holds the settings; nothing is sent.
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        return this;
    }

    public SAConfigOptions enableSubProcessFlushData() {
        return this;
    }

    public SAConfigOptions enableLog(boolean enableLog) {
        return this;
    }
}
