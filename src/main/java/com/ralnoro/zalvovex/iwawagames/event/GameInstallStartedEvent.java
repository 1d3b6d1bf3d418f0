package com.ralnoro.zalvovex.iwawagames.event;

/** Posted on the EventBus with the game's package name. */
public class GameInstallStartedEvent {
    public final String packageName;
    public final String game;

    public GameInstallStartedEvent(String packageName) {
        this.packageName = packageName;
        this.game = packageName;
    }
}
