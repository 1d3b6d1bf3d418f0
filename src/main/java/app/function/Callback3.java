/*
 * Declares an interface with no methods, parameterised by three types.
 */
package app.function;

@FunctionalInterface
public interface Callback3<T1, T2, R> {}
