package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import oracle.dbtools.plugin.api.io.IOStreams;

/**
 * Static front for the shared IOStreams instance obtained once from IOStreamsProvider.
 */
public class StreamCopy {

    public static long drain(InputStream is, OutputStream os) throws IOException {
        return STREAMS.copy(is, os);
    }

    public static long drain(Readable source, Appendable destination) throws IOException {
        return STREAMS.copy(source, destination);
    }

    public static long drain(ReadableByteChannel source, WritableByteChannel destination) throws IOException {
        return STREAMS.copy(source, destination);
    }

    public static InputStream emptyStream() {
        return STREAMS.emptyStream();
    }

    public static boolean isEmptyStream(InputStream stream) {
        return STREAMS.isEmptyStream(stream);
    }

    /**
     * Always closes the given stream, even when reading fails.
     */
    public static String string(InputStream is) throws IOException {
        try (InputStream byteStream = is) {
            return STREAMS.asString(byteStream);
        }
    }

    /**
     * The Readable is closed afterwards whether or not reading succeeds.
     */
    public static String string(Readable r) throws IOException {
        try {
            return STREAMS.asString(r);
        } finally {
            Closeables.close(r);
        }
    }

    /**
     * Transforms the text to an {@link InputStream}.
     * 
     * 
     * @param string
     *            the text to read.
     * @return an {@link InputStream} to read the contents of the specified
     *         text.
     * @throws IOException
     */
    public static InputStream toInputStream(CharSequence string) throws IOException {
        return STREAMS.asInputStream(string);
    }

    /**
     * Transforms the source to an uncloseable {@link InputStream}.
     * 
     * 
     * @param in
     *            the {@link InputStream} to wrap.
     * @return a {@link InputStream} to read the contents of the specified
     *         source. 
     */
    public static InputStream uncloseable(InputStream in) {
        return STREAMS.uncloseable(in);
    }

    /**
     * Declared last but initialised before any static method can run, since class initialisation
     * completes first.
     */
    private static final IOStreams STREAMS = IOStreamsProvider.getInstance();

}
