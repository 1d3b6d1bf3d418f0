package com.ralnoro.zalvovex.iwawaapps.events;

/** A package was removed (posted on EventBus by ZalvoVexAppActivity's package receiver). */
public class AppUninstalledEvent {
    public final String packageName;

    public AppUninstalledEvent(String packageName) {
        this.packageName = packageName;
    }
}
