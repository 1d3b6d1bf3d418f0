/*
 * Represents a no-argument yes/no check that may throw any Throwable.
 */
package app.function;

@FunctionalInterface
public interface Condition<T> {
    boolean check() throws Throwable;
}
