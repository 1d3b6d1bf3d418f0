package app.reactive;

import app.observers.ObserverWrapper;

/**
 * Subclasses implement block to drive the given ObserverWrapper.Inner.
 */
public abstract class Emitter<T> {
    public abstract void block(ObserverWrapper.Inner observer);
}
