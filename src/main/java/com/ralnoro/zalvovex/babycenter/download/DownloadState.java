package com.ralnoro.zalvovex.babycenter.download;

/** The state of a game download, stored by its value. */
public enum DownloadState {
    WAITING(0), STARTED(1), LOADING(2), INSTALL(3), SUCCESS(4), FAILURE(5), CANCELLED(6);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static DownloadState valueOf(int value) {
        for (DownloadState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return FAILURE;
    }
}
