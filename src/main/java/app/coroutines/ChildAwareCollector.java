/*
 * Supplies a scoped coroutine whose cancellation check accepts a child's cancellation signal
 * without acting on it.
 */
package app.coroutines;

import app.scope.ScopedCoroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.flow.internal.ChildCancelledException;

/**
 * Treats a {@link ChildCancelledException} as handled; any other cause cancels this coroutine.
 */
public final class ChildAwareCollector<T> extends ScopedCoroutine<T> {
    @Override
    public final boolean isCancellationCause(final Throwable t) {
        // For a ChildCancelledException, cancelWithCause is never called; for any other throwable,
        // its return value is the answer.
        return t instanceof ChildCancelledException || cancelWithCause(t);
    }

    public ChildAwareCollector(final Continuation continuation, final CoroutineContext context) {
        super(continuation, context);
    }
}
