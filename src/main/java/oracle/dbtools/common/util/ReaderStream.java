/*
 * Turns a Reader into an InputStream, encoding its characters with the charset as they are read;
 * malformed or unmappable input becomes the charset's replacement bytes.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * The characters of a reader as the bytes of a charset, encoded as they are read.
 */
public final class ReaderStream extends InputStream {

	private ReaderStream(Reader reader, Charset charset) {
		this.reader = reader;
		this.encoder = charset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		// The byte buffer starts flipped and empty, so the first read fills it.
		bytes.flip();
	}

	public static InputStream stream(Reader reader, Charset charset) {
		return new ReaderStream(reader, charset);
	}

	@Override
	public int read() throws IOException {
		final byte[] one = new byte[1];
		// Masking gives 0 to 255 as InputStream requires; byte -1 must not look like the end of
		// the stream.
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		while (!bytes.hasRemaining()) {
			if (end) {
				return -1;
			}
			// compact keeps characters the encoder did not consume last time, such as a lone high
			// surrogate, ahead of newly read ones.
			chars.compact();
			final int n = reader.read(chars);
			chars.flip();
			end = n < 0;
			bytes.clear();
			encoder.encode(chars, bytes, end);
			// At the end of input the encoder is told so and flushed, writing out any state it
			// still holds.
			if (end) {
				encoder.flush(bytes);
			}
			bytes.flip();
		}
		final int count = Math.min(len, bytes.remaining());
		bytes.get(b, off, count);
		return count;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

	private final ByteBuffer bytes = ByteBuffer.allocate(8192);
	/**
	 * Starts flipped, i.e. empty for reading, so the first compact leaves the whole buffer free.
	 */
	private final CharBuffer chars = CharBuffer.allocate(4096).flip();
	private final CharsetEncoder encoder;
	private boolean end;
	private final Reader reader;
}
