package oracle.dbtools.raptor.newscriptrunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

/**
 * The output of a run whose caller writes JSON (REST-enabled SQL): the text of each statement
 * is kept, from {@link #newStmt()} on, for the caller to put into its response; it does not
 * reach the wrapped stream. Listed streams (spool) still get a copy.
 */
public class JSONWrapBufferedOutputStream extends WrapListenBufferOutputStream {

	/**
	 * Output of the current statement only. It grows until newStmt resets it.
	 */
	private final ByteArrayOutputStream stmt = new ByteArrayOutputStream();

	public JSONWrapBufferedOutputStream(OutputStream out, ScriptRunnerContext ctx) {
		super(out, ctx);
	}

	/** Starts the output of the next statement: the text kept so far is dropped. */
	public synchronized void newStmt() {
		stmt.reset();
	}

	@Override
	public synchronized void write(int b) throws IOException {
		// A single byte takes the array path, so it is kept and copied the same way.
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		// The wrapped stream gets nothing. Only the listed streams get a copy.
		stmt.write(b, off, len);
		writeToList(b, off, len);
	}

	/** @return the text written since {@link #newStmt()}, in the output encoding */
	public synchronized String getText() {
		// Decoded with the output encoding, which must match the one the writers used.
		return new String(stmt.toByteArray(), Charset.forName(ScriptRunnerContext.getOutputEncoding()));
	}

	/** @return the statement's output as the response's entries: none, or its whole text */
	public List<String> getResponse() {
		String text = getText();
		// No output gives an empty list rather than one empty entry.
		return text.isEmpty() ? Collections.emptyList() : Collections.singletonList(text);
	}
}
