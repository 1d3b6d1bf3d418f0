/*
 * Wraps a continuation so that it reports a chosen context while passing every result to the
 * wrapped one unchanged. Stack-frame queries reach the delegate only when the delegate is itself a
 * frame.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;

/**
 * Forwards results to a delegate continuation while reporting its own context.
 */
public final class DelegatingContinuation<T> implements Continuation<T>, CoroutineStackFrame {
    /**
     * Returned by getContext in place of the delegate's own context.
     */
    public final CoroutineContext context;
    public final Continuation<T> delegate;

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final CoroutineStackFrame getCallerFrame() {
        final Continuation<T> delegate = this.delegate;
        CoroutineStackFrame frame;
        // The caller frame is the delegate when it is a stack frame, otherwise null, which ends
        // the frame chain here.
        if (delegate instanceof CoroutineStackFrame) {
            frame = (CoroutineStackFrame)delegate;
        }
        else {
            frame = null;
        }
        return frame;
    }

    @Override
    public final StackTraceElement getStackTraceElement() {
        // This wrapper adds no stack trace element of its own.
        return null;
    }

    @Override
    public final void resumeWith(final Object o) {
        this.delegate.resumeWith(o);
    }

    public DelegatingContinuation(final Continuation<? super T> delegate, final CoroutineContext context) {
        this.delegate = (Continuation<T>)delegate;
        this.context = context;
    }
}
