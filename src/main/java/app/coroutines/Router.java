/*
 * Abstract router: accepts tests a FlowSource, and route returns continuations for it.
 */
package app.coroutines;

import kotlin.coroutines.Continuation;

public abstract class Router<F> {
    public abstract Continuation[] route(FlowSource s);

    public abstract boolean accepts(FlowSource s);
}
