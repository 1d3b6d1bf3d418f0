package app.callbacks;

import app.reactive.SingleObserver;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;

// Several callbacks sharing one class; variant selects the constructor's default target and toString()
public final class MultiCallback implements SingleObserver {
    public final int variant;
    public Object value;

    /**
     * Each variant's methods cast value to their own type, so a mismatched target fails with
     * ClassCastException on first use.
     */
    public MultiCallback(Object handler, int variant) {
        this.variant = variant;
        this.value = handler;
    }

    /**
     * Appends "name=value" to the list in value, which mode 9 supplies. For example, addParam(3,
     * "page") adds "page=3". No encoding is applied.
     */
    public void addParam(Object paramValue, String paramName) {
        ArrayList urlList = (ArrayList) this.value;
        String entry = paramName + "=" + paramValue;
        urlList.add(entry);
    }

    public MultiCallback(int mode) {
        this.variant = mode;
        // Mode 10 leaves value at its default null, and 13 sets it null explicitly.
        switch (mode) {
            case 9:
                this.value = new ArrayList();
                return;
            case 10:
                return;
            case 13:
                this.value = null;
                return;
        }
    }

    @Override // app.reactive.SingleObserver
    public void onError(Throwable e) {
        // Resumes the awaiting continuation with a failure wrapping e, so the awaiting side
        // receives e as its error.
        Object result = ResultKt.createFailure(e);
        ((CancellableContinuation) this.value).resumeWith(result);
    }

    @Override // app.reactive.SingleObserver
    public void onSubscribe(Disposable d) {
        CancellableContinuation continuation = (CancellableContinuation) this.value;
        EmptyDisposable disposable = (EmptyDisposable) d;
        // The continuation runs this handler on cancellation, which ties cancelling the await to
        // the subscription d.
        continuation.invokeOnCancellation(cause -> { disposable.dispose(); return Unit.INSTANCE; });
    }

    @Override
    public String toString() {
        // Only variant 9 prints the collected parameters, for example "[page=3, size=10]".
        switch (this.variant) {
            case 9:
                return ((ArrayList) this.value).toString();
        }
        return super.toString();
    }
}
