package com.ralnoro.zalvovex.iwawagames.event;

/** Posted on the EventBus with the game's package name. */
public class GameDeletedEvent {
    public final String packageName;
    public final String game;

    public GameDeletedEvent(String packageName) {
        this.packageName = packageName;
        this.game = packageName;
    }
}
