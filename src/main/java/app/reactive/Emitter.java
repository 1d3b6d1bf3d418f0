package app.reactive;

import app.observers.ObserverWrapper;

/**
 * Subclasses implement subscribeActual to drive the given ObserverWrapper.Inner.
 */
public abstract class Emitter<T> {
    public abstract void subscribeActual(ObserverWrapper.Inner observer);
}
