package com.ralnoro.zalvovex.babycenter.entity;

/** Posted on the EventBus when a game starts installing, after the game manager dropped its old copy. */
public class StartInstallEvent {
    public final String game;

    public StartInstallEvent(String game) {
        this.game = game;
    }
}
