/*
 * Abstract factory that creates output generators for a stream and charset and serializes values
 * to strings.
 */
package app.json;

import app.generator.OutputGenerator;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class JsonFactory {
    public abstract OutputGenerator createGenerator(final OutputStream out, final Charset charset) throws IOException;

    public abstract String serialize(final Object value, final boolean flag) throws IOException;
}
