/*
 * Provides the program's stream helpers: it copies bytes, characters or channel contents and
 * returns how many were moved, reads whole streams into byte arrays or UTF-8 strings, turns text
 * into a UTF-8 byte stream, and supplies a shared empty stream plus a wrapper that ignores close.
 * The class holds no per-instance state, so the shared instance from getInstance and injected
 * instances behave alike.
 */
package oracle.dbtools.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;

/**
 * The program's {@link IOStreams}. Text is UTF-8.
 */
@Provides
public class IOStreamsProvider implements IOStreams {

	@Inject
	public IOStreamsProvider() {
	}

	public static IOStreamsProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public long copy(InputStream in, OutputStream out) throws IOException {
		return in.transferTo(out);
	}

	@Override
	public long copy(Readable source, Appendable destination) throws IOException {
		CharBuffer buffer = CharBuffer.allocate(BUFFER_SIZE);
		long count = 0;
		// Readable.read returns -1 only at the end; a read of zero characters just loops again.
		// flip exposes what was read, and clear makes the whole buffer writable for the next read.
		while (source.read(buffer) != -1) {
			buffer.flip();
			count += buffer.remaining();
			destination.append(buffer);
			buffer.clear();
		}
		return count;
	}

	@Override
	public long copy(ReadableByteChannel source, WritableByteChannel destination) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
		long count = 0;
		while (source.read(buffer) != -1) {
			buffer.flip();
			// A channel write may take only part of the buffer, so it repeats until the buffer is
			// drained. The count adds the bytes actually written, not the bytes read.
			while (buffer.hasRemaining()) {
				count += destination.write(buffer);
			}
			buffer.clear();
		}
		return count;
	}

	/**
	 * @return All the bytes of the stream
	 */
	public byte[] asByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	@Override
	public String asString(InputStream in) throws IOException {
		return new String(asByteArray(in), StandardCharsets.UTF_8);
	}

	@Override
	public String asString(Readable source) throws IOException {
		StringBuilder b = new StringBuilder();
		copy(source, b);
		return b.toString();
	}

	@Override
	public InputStream asInputStream(CharSequence text) throws IOException {
		return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public InputStream emptyStream() {
		return EMPTY;
	}

	@Override
	public boolean isEmptyStream(InputStream stream) {
		// This is an identity test: only the stream returned by emptyStream counts, not some other
		// stream that happens to hold no bytes.
		return stream == EMPTY;
	}

	@Override
	public InputStream uncloseable(InputStream in) {
		// Close does nothing, so code handed the wrapper can close it while the caller keeps using
		// the wrapped stream. Reads pass straight through.
		return new FilterInputStream(in) {
			@Override
			public void close() {
				// the wrapped stream stays open
			}
		};
	}

	private static final int BUFFER_SIZE = 8192;
	/**
	 * One shared instance, because isEmptyStream compares by identity.
	 */
	private static final InputStream EMPTY = InputStream.nullInputStream();
	private static final IOStreamsProvider INSTANCE = new IOStreamsProvider();
}
