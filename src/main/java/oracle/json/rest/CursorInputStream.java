package oracle.json.rest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a cursor streamed as one JSON object,
 * {@code {"items":[...],"hasMore":b,"count":n}}: at most countMax documents (all for 0 or less),
 * each written as it is read.
 */
abstract class CursorInputStream extends InputStream {

	CursorInputStream(int countMax) {
		this.countMax = countMax;
	}

	/**
	 * @return the next document, null after the last
	 */
	protected abstract DocumentWrapper nextDoc() throws IOException;

	protected abstract boolean isClosed();

	@Override
	public int read() throws IOException {
		final byte[] one = new byte[1];
		// The byte is masked to 0..255 so that a 0xFF byte is not read as -1, the end of stream.
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// An exhausted piece reads -1, so this moves on to the next piece until one yields bytes
		// or the output ends.
		int n = current.read(b, off, len);
		while (n < 0 && next()) {
			n = current.read(b, off, len);
		}
		return n;
	}

	/**
	 * Moves on to the next piece of the output.
	 * 
	 * @return false at the end
	 */
	private boolean next() throws IOException {
		final StringBuilder text = new StringBuilder();
		// State 0 is before the opening text, 1 is while writing documents, 2 is after the closing
		// text.
		if (state == 0) {
			text.append("{\"items\":[");
			state = 1;
		} else if (state == 1) {
			// Once countMax documents are written, the cursor is not read for another item, so the
			// closing piece follows.
			final DocumentWrapper doc = countMax > 0 && count == countMax ? null : nextDoc();
			if (doc != null) {
				text.append(count++ == 0 ? "" : ",").append(doc.json());
			} else {
				// hasMore is true only when the limit was reached and one more document exists.
				// That probe reads and drops a document.
				final boolean more = count == countMax && countMax > 0 && nextDoc() != null;
				text.append("],\"hasMore\":").append(more).append(",\"count\":").append(count).append('}');
				state = 2;
			}
		} else {
			return false;
		}
		// Each piece is encoded whole, so no character of a document is split between pieces.
		current = new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
		return true;
	}

	/** the SQL of the cursor, null when it has none */
	protected String internalSql;

	/** what the documents read hold open, closed with the stream */
	protected final List<AutoCloseable> closer = new ArrayList<>();

	private int count;
	private final int countMax;
	private InputStream current = new ByteArrayInputStream(new byte[0]);
	private int state;
}
