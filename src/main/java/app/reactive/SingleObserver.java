/*
 * Error and subscription callbacks; MultiCallback is one implementation.
 */
package app.reactive;

import io.reactivex.rxjava3.disposables.Disposable;

public interface SingleObserver<T> {
    void onError(Throwable error);

    void onSubscribe(Disposable disposable);
}
