/*
 * Consumes one T value, letting any Throwable escape the call.
 */
package app.function;

@FunctionalInterface
public interface ValueConsumer<T> {
    void accept(T value) throws Throwable;
}
