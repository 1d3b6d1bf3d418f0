package com.ralnoro.zalvovex.iwawagames.event;

/** Posted on the EventBus when a game download fails. */
public class DownloadFailedEvent {
    public final Throwable exception;

    public DownloadFailedEvent(Throwable exception) {
        this.exception = exception;
    }
}
