/*
 * Abstract writer of a single value, controlled by a boolean flag.
 */
package app.json;

import java.io.IOException;

public abstract class ValueWriter {
    public abstract void writeValue(final Object value, final boolean flag) throws IOException;
}
