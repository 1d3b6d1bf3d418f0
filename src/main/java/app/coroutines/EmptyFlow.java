/*
 * Flow that completes immediately without emitting anything.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class EmptyFlow implements Flow<Object> {
    @Override
    public final Object collect(final FlowCollector<? super Object> collector, final Continuation<? super Unit> continuation) {
        // Returns at once, so it never suspends and never calls the collector.
        return Unit.INSTANCE;
    }
}
