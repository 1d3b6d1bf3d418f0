/*
 * Starts coroutines. Each method builds a coroutine for the given function and completion, the
 * second also passing a receiver value, runs it through AppUtils.interceptedOrSelf and resumes it
 * with Unit so its body begins. If anything during that start-up throws, completion is resumed
 * with a failure wrapping the throwable, and the throwable is then rethrown, so both the
 * continuation and the caller see it.
 */
package app.coroutines2;

import app.family.ContinuationHelper;
import app.util2.AppUtils;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CoroutineStartersKt {
    public static final <T> void startCoroutine(Function1<? super Continuation<? super T>, ? extends Object> l, Continuation<? super T> completion) {
        try {
            Continuation intercepted = AppUtils.interceptedOrSelf(AppUtils.createCoroutine(l, completion));
            Object unit = Unit.INSTANCE;
            ContinuationHelper.resumeCancellable(intercepted, Result.constructor_impl(unit));
        }
        catch (Throwable th) {
            Object result = Result.constructor_impl(ResultKt.createFailure(th));
            Continuation cont = completion;
            cont.resumeWith(result);
            throw th;
        }
    }

    public static void startCoroutineWithValue(Function2 f, Object value, Continuation completion) {
        try {
            Continuation interceptedOrSelf = AppUtils.interceptedOrSelf(AppUtils.createCoroutineWithReceiver(f, value, completion));
            Object unit = Unit.INSTANCE;
            ContinuationHelper.resumeCancellableWith(interceptedOrSelf, Result.constructor_impl(unit), null);
        }
        catch (Throwable th) {
            Object result = Result.constructor_impl(ResultKt.createFailure(th));
            Continuation cont = completion;
            cont.resumeWith(result);
            throw th;
        }
    }
}
