/*
 * Functional callback whose single method takes and returns nothing.
 */
package app.reactive;

@FunctionalInterface
public interface Action<T> {
    void onAfterNext();
}
