package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * A stream whose bytes (in the output's encoding) are written as text to a writer, line by line,
 * each line ended with the terminator (a spool file, for example).
 */
public class WrapBufferOutputStreamToWriter extends OutputStream {

	private Writer writer;
	private String terminator = "\n"; //$NON-NLS-1$
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	/**
	 * Read once at construction, so a later setOutputEncoding does not change this stream.
	 */
	private Charset charset = Charset.forName(ScriptRunnerContext.getOutputEncoding());

	/** @param out not used: the text goes to the writer set with {@link #setOut} */
	public WrapBufferOutputStreamToWriter(BufferedOutputStream out) {
	}

	public void setTerminator(String terminator) {
		this.terminator = terminator;
	}

	public void setOut(ScriptRunnerContext ctx, Writer writer) {
		this.writer = writer;
	}

	/** @return the thread writing in the background: none, the text is written as it comes */
	public Thread getThread() {
		return null;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		// Bytes are held until '\n' so that multi-byte characters decode whole. A trailing '\r' is
		// dropped, so CRLF input gets one terminator. setOut must come before the first line or
		// flush.
		if (b == '\n') {
			String text = line.toString(charset);
			writer.write(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text); //$NON-NLS-1$
			writer.write(terminator);
			line.reset();
		} else {
			line.write(b);
		}
	}

	@Override
	public synchronized void flush() throws IOException {
		// A line without '\n' goes out with no terminator.
		if (line.size() > 0) {
			writer.write(line.toString(charset));
			line.reset();
		}
		writer.flush();
	}

	@Override
	public synchronized void close() throws IOException {
		// Flushing first keeps a partial line before the writer closes.
		flush();
		writer.close();
	}
}
