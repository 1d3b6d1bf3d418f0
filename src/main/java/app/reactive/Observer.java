/*
 * Full observer contract: subscription, per-item values, completion and error callbacks.
 */
package app.reactive;

import io.reactivex.rxjava3.disposables.Disposable;

public interface Observer<T> {
    void onComplete();

    void onError(Throwable error);

    void onNext(T value);

    void onSubscribe(Disposable disposable);
}
