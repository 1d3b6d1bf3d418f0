/*
 * Untyped callbacks for subscription, completion and error, without item delivery.
 */
package app.reactive;

import io.reactivex.rxjava3.disposables.Disposable;

public interface ObserverCallback {
    void onComplete();

    void onError(Throwable error);

    void onSubscribe(Disposable disposable);
}
