/*
 * Singleton collector that accepts every emission and discards it.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collector that ignores every value.
 */
public final class NoOpCollector implements FlowCollector<Object> {
    public static final NoOpCollector INSTANCE = new NoOpCollector();

    @Override
    public final Object emit(final Object o, final Continuation<? super Unit> continuation) {
        // Completes without suspending, so emitters continue at once.
        return Unit.INSTANCE;
    }
}
