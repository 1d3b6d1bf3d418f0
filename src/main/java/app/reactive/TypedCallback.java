/*
 * Generic interface that declares no methods, so it only marks types.
 */
package app.reactive;

public interface TypedCallback<T> {
}
