/*
 * A reactive source that completes at once with a fixed RemoteMediator.InitializeAction. On
 * subscribe it hands the observer an empty disposable, then resumes the SuspendContinuation stored
 * in the observer's value field, passing the action as a successful Result.
 */
package app.paging;

import app.callbacks.MultiCallback;
import app.coroutines.SuspendContinuation;
import app.reactive.AbstractSource;

import androidx.paging.RemoteMediator;

import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

import kotlin.Result;

public final class InitializeActionSingle<T> extends AbstractSource<T> {

    public final RemoteMediator.InitializeAction initializeAction;

    public InitializeActionSingle(RemoteMediator.InitializeAction initializeAction) {
        this.initializeAction = initializeAction;
    }

    @Override
    public final void subscribeActual(MultiCallback singleObserver) {
        singleObserver.onSubscribe(EmptyDisposable.INSTANCE);
        SuspendContinuation continuation = (SuspendContinuation) singleObserver.value;
        continuation.resumeWith(Result.constructor_impl(initializeAction));
    }
}
