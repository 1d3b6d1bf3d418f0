// Stand-in for xUtils3's entry point x (the library is not served). x.http().get runs the GET on the request's
// executor (or a shared pool), over HttpURLConnection: the body as a String, or, with a save path, into that file
// (resumed from its length when auto-resume is on). The callbacks run on the main looper.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class x {
    private static final Http HTTP = new Http();

    private x() {
    }

    public static Http http() {
        return HTTP;
    }

    public static final class Http {
        private final Executor pool = Executors.newCachedThreadPool();
        private final Handler main = new Handler(Looper.getMainLooper());

        public <T> Callback.Cancelable get(final RequestParams params, final Callback.CommonCallback<T> callback) {
            final Request request = new Request();
            final Callback.ProgressCallback<T> progress =
                    callback instanceof Callback.ProgressCallback ? (Callback.ProgressCallback<T>) callback : null;
            if (progress != null) {
                progress.onWaiting();
            }
            Executor executor = params.getExecutor() != null ? params.getExecutor() : pool;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Object result = null;
                    Throwable error = null;
                    if (!request.cancelled) {
                        if (progress != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.onStarted();
                                }
                            });
                        }
                        try {
                            result = fetch(params, request, progress);
                        } catch (Throwable e) {
                            error = e;
                        }
                    }
                    final Object done = result;
                    final Throwable failed = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (request.cancelled) {
                                callback.onCancelled(new Callback.CancelledException("cancelled"));
                            } else if (failed != null) {
                                callback.onError(failed, false);
                            } else {
                                callback.onSuccess((T) done);
                            }
                            callback.onFinished();
                        }
                    });
                }
            });
            return request;
        }

        private Object fetch(RequestParams params, Request request, final Callback.ProgressCallback<?> progress) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(params.getUri()).openConnection();
            request.connection = connection;
            String savePath = params.getSaveFilePath();
            File file = savePath == null ? null : new File(savePath);
            long start = file != null && params.isAutoResume() && file.exists() ? file.length() : 0;
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            try {
                int code = connection.getResponseCode();
                if (code >= 300) {
                    throw new IOException("HTTP " + code + " " + params.getUri());
                }
                boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                final long total = connection.getContentLengthLong() + (append ? start : 0);
                if (file != null && file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = file == null ? new ByteArrayOutputStream() : new FileOutputStream(file, append);
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    long current = append ? start : 0;
                    int n;
                    while ((n = in.read(buffer)) > 0 && !request.cancelled) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (progress != null) {
                            final long loaded = current;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.onLoading(total, loaded, true);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                }
                return file != null ? file : new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        }
    }

    private static final class Request implements Callback.Cancelable {
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
