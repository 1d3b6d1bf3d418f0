package com.ralnoro.zalvovex.iwawagames.event;

/** Posted on the EventBus when a game is unpacked into its install folder. */
public class GameInstalledEvent {
    public final String packageName;
    public final String game;
    public final String installPath;

    public GameInstalledEvent(String packageName, String installPath) {
        this.packageName = packageName;
        this.game = packageName;
        this.installPath = installPath;
    }
}
