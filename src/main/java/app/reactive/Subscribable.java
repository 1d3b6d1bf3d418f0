/*
 * Single subscribe method taking a MultiCallback; AbstractSource implements it.
 */
package app.reactive;

import app.callbacks.MultiCallback;

@FunctionalInterface
public interface Subscribable<T> {
    void subscribe(MultiCallback observer);
}
