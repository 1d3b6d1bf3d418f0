/*
 * Wraps a coroutine context and attaches a throwable to it. Every context operation is forwarded
 * to the wrapped context. The cause is only stored, so it never appears as a context element.
 */
package app.coroutines;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

/**
 * Delegates to a wrapped context and carries a throwable.
 */
public final class ExceptionCoroutineContext implements CoroutineContext {
    public final Throwable cause;
    public final CoroutineContext context;

    @Override
    public final <E extends CoroutineContext.Element> E get(final CoroutineContext.Key<E> key) {
        return this.context.get(key);
    }

    @Override
    public final <R> R fold(final R r, final Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return this.context.fold(r, operation);
    }

    @Override
    public final CoroutineContext plus(final CoroutineContext other) {
        // Returns the wrapped context's sum, so the result no longer carries this wrapper or its
        // cause; minusKey behaves the same way.
        return this.context.plus(other);
    }

    @Override
    public final CoroutineContext minusKey(final CoroutineContext.Key<?> key) {
        return this.context.minusKey(key);
    }

    public ExceptionCoroutineContext(final CoroutineContext context, final Throwable cause) {
        this.cause = cause;
        this.context = context;
    }
}
