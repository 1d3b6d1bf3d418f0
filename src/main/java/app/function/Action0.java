/*
 * Declares an interface with no methods and no type parameters.
 */
package app.function;

@FunctionalInterface
public interface Action0 {}
