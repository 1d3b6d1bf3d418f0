package com.ralnoro.zalvovex.iwawaapps.events;

/** A package was installed (posted on EventBus by ZalvoVexAppActivity's package receiver). */
public class AppInstalledEvent {
    public final String packageName;

    public AppInstalledEvent(String packageName) {
        this.packageName = packageName;
    }
}
