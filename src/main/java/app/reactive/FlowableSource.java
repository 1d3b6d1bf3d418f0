/*
 * Base for Reactive Streams publishers whose subclasses supply subscribeActual. subscribe hands a
 * SafeSubscriber straight through and wraps any other subscriber in a StrictSubscriber first.
 * subscribeSafely lets NullPointerException out unchanged; other throwables pass
 * AppUtils.rethrowFatal, are reported to ErrorReporter, then leave as a NullPointerException with
 * the original as cause.
 */
package app.reactive;

import app.plugins.ErrorReporter;
import app.util2.AppUtils;

import io.reactivex.rxjava3.internal.subscribers.StrictSubscriber;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

public abstract class FlowableSource<T> implements Publisher<T> {
    public static final int BUFFER_SIZE;

    static {
        String bufferProp = "rx3.buffer-size";
        int size = Integer.getInteger(bufferProp, 128).intValue();
        // Clamps the setting to at least 1: a property of 0 or -5 gives 1, and a missing or
        // unparsable one gives 128.
        int bufferSize = Math.max(1, size);
        BUFFER_SIZE = bufferSize;
    }

    public abstract void subscribeActual(Subscriber<? super T> subscriber);

    @Override
    public final void subscribe(Subscriber<? super T> s) {
        if (s instanceof SafeSubscriber) {
            subscribeSafely((SafeSubscriber) s);
        } else {
            StrictSubscriber obj = new StrictSubscriber(s);
            subscribeSafely(obj);
        }
    }

    public final void subscribeSafely(Subscriber<? super T> obj) {
        try {
            subscribeActual(obj);
        }
        catch (NullPointerException npe) {
            throw npe;
        }
        catch (Throwable t) {
            AppUtils.rethrowFatal(t);
            ErrorReporter.report(t);
            NullPointerException npe2 = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            npe2.initCause(t);
            throw npe2;
        }
    }
}
