/*
 * Declares an interface with no methods, parameterised by one type.
 */
package app.function;

@FunctionalInterface
public interface Callback1<T> {}
