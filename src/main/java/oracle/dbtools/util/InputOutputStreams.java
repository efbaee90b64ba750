/*
 * Singleton helper that wraps byte streams as character readers, always decoding UTF-8 whatever
 * the platform's default charset is.
 */
package oracle.dbtools.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** Readers and writers over streams, in UTF-8. */
public final class InputOutputStreams {
    private static final InputOutputStreams INSTANCE = new InputOutputStreams();

    private InputOutputStreams() {
    }

    public static InputOutputStreams instance() {
        return INSTANCE;
    }

    /**
     * The reader is not buffered, and closing it also closes the given stream.
     */
    public Reader reader(InputStream in) {
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
