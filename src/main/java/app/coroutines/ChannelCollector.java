/*
 * Adapts a send channel into a flow collector, so that each emitted value is sent into the
 * channel.
 */
package app.coroutines;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;

public final class ChannelCollector<T> implements FlowCollector<T> {
    public final SendChannel<T> channel;

    @Override
    public final Object emit(final T t, final Continuation<? super Unit> continuation) {
        final Object send = this.channel.send(t, continuation);
        // Passes the suspension marker up when send suspends; otherwise the emit has completed and
        // Unit is returned.
        if (send == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return send;
        }
        return Unit.INSTANCE;
    }

    public ChannelCollector(final SendChannel<? super T> channel) {
        this.channel = (SendChannel<T>)channel;
    }
}
