/*
 * Callbacks for subscription, completion and error, with no per-item method.
 */
package app.reactive;

import io.reactivex.rxjava3.disposables.Disposable;

public interface EventObserver<T> {
    void onComplete();

    void onError(Throwable error);

    void onSubscribe(Disposable disposable);
}
