package app.reactive;

import app.callbacks.MultiCallback;
import app.util2.AppUtils;

public abstract class AbstractSource<T> implements Subscribable<T> {

    public abstract void block(MultiCallback s);

    @Override
    public final void subscribe(MultiCallback s) {
        try {
            block(s);
        }
        catch (NullPointerException e) {
            throw e;
        }
        catch (Throwable iae) {
            AppUtils.rethrowFatal(iae);
            NullPointerException ex = new NullPointerException("subscribeActual failed");
            ex.initCause(iae);
            throw ex;
        }
    }
}
