/*
 * Channel-backed flow that collects straight from its upstream flow. recreate builds a copy over
 * the same upstream with new context, capacity and overflow settings, which lets fusion change
 * those settings without touching the source.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FusibleChannelFlow<T> extends ChannelFlow<T, T> {
    @Override
    public final Object collectUpstream(FlowCollector<? super T> collector, Continuation<? super Unit> continuation) {
        // Forwards the suspension marker when upstream collection suspends, and otherwise reports
        // completion with Unit.
        final Object collect = this.flow.collect(collector, continuation);
        if (collect == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return collect;
        }
        return Unit.INSTANCE;
    }

    @Override
    public final BaseChannelFlow<T> recreate(CoroutineContext context, int capacity, BufferOverflow bufferOverflow) {
        // Keeps the same upstream flow; only the context, capacity and overflow policy change.
        return new FusibleChannelFlow<>(this.flow, context, capacity, bufferOverflow);
    }

    public FusibleChannelFlow(final Flow upstream, final CoroutineContext context, final int capacity, final BufferOverflow bufferOverflow) {
        super(upstream, context, capacity, bufferOverflow);
    }
}
