/*
 * Marker Subscriber that FlowableSource.subscribe accepts without wrapping it.
 */
package app.reactive;

import org.reactivestreams.Subscriber;

public interface SafeSubscriber<T> extends Subscriber<T> {
}
