package com.ralnoro.zalvovex.babycenter.download;

import org.xutils.common.Callback;

/** A download's progress callback that can also cancel it. */
public abstract class DownloadCallback<T> implements Callback.ProgressCallback<T>, Callback.Cancelable {
}
