package com.ralnoro.zalvovex.iwawagames.event;

/** Posted on the EventBus when a downloaded game file cannot be installed. */
public class FileInvalidEvent {
    public final String packageName;
    public final Exception exception;

    public FileInvalidEvent(String packageName, Exception exception) {
        this.packageName = packageName;
        this.exception = exception;
    }
}
