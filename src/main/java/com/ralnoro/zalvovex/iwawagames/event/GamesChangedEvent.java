package com.ralnoro.zalvovex.iwawagames.event;

/** Posted on the EventBus when the installed games have been scanned. */
public class GamesChangedEvent {
}
