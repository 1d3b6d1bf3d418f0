package app.files;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

/**
 * A {@link ThreadFactory} that creates non-daemon threads which all carry the same name.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String threadName;

    @Override
    public final Thread newThread(@NonNull final Runnable runnable) {
        final Thread thread = new Thread(runnable, this.threadName);
        // Non-daemon threads keep the JVM alive until their tasks end.
        thread.setDaemon(false);
        return thread;
    }

    public NamedThreadFactory(final String threadName) {
        this.threadName = threadName;
    }
}
