/*
 * Declares an interface with no methods, parameterised by two types.
 */
package app.function;

@FunctionalInterface
public interface Callback2<T1, T2> {}
