/*
 * subscribe runs subscribeActual, letting NullPointerException through; any other throwable goes
 * to AppUtils.rethrowFatal and, if that returns, leaves as a NullPointerException carrying it as
 * cause.
 */
package app.reactive;

import app.callbacks.MultiCallback;
import app.util2.AppUtils;

public abstract class AbstractSource<T> implements Subscribable<T> {

    public abstract void subscribeActual(MultiCallback s);

    @Override
    public final void subscribe(MultiCallback s) {
        try {
            subscribeActual(s);
        }
        catch (NullPointerException e) {
            throw e;
        }
        catch (Throwable t) {
            AppUtils.rethrowFatal(t);
            NullPointerException ex = new NullPointerException("subscribeActual failed");
            ex.initCause(t);
            throw ex;
        }
    }
}
