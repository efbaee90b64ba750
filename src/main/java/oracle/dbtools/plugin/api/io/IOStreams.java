package oracle.dbtools.plugin.api.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Stream helpers. Text is UTF-8.
 */
public interface IOStreams {
	/**
	 * @return the number of bytes copied
	 */
	long copy(InputStream in, OutputStream out) throws IOException;

	/**
	 * @return the number of characters copied
	 */
	long copy(Readable source, Appendable destination) throws IOException;

	/**
	 * Returns the number of bytes copied between the channels.
	 */
	long copy(ReadableByteChannel source, WritableByteChannel destination) throws IOException;

	/**
	 * Reads the stream to its end and decodes it as UTF-8.
	 */
	String asString(InputStream in) throws IOException;

	String asString(Readable source) throws IOException;

	/**
	 * The text is encoded as UTF-8.
	 */
	InputStream asInputStream(CharSequence text) throws IOException;

	InputStream emptyStream();

	boolean isEmptyStream(InputStream stream);

	/**
	 * @return a stream whose close() leaves the given stream open
	 */
	InputStream uncloseable(InputStream in);
}
