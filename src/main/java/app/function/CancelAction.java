/*
 * Represents a cancel step that takes nothing and may throw anything.
 */
package app.function;

@FunctionalInterface
public interface CancelAction {
    void cancel() throws Throwable;
}
