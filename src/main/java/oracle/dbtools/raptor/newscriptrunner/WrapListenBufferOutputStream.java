package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The output of a script run: what is written goes to the wrapped stream and to every stream
 * added to the list (a spool file, for example).
 */
public class WrapListenBufferOutputStream extends BufferedOutputStream {

	/**
	 * Copy-on-write: a listener added or removed during a write causes no
	 * ConcurrentModificationException, and the loop sees the list as it was.
	 */
	private final List<OutputStream> listeners = new CopyOnWriteArrayList<>();
	private final ScriptRunnerContext ctx;
	private boolean removeForcePrint;
	private File fileOutput;

	/**
	 * @param out the stream written to
	 * @param ctx the context of the run (may be null)
	 */
	public WrapListenBufferOutputStream(OutputStream out, ScriptRunnerContext ctx) {
		super(out);
		this.ctx = ctx;
	}

	public ScriptRunnerContext getScriptRunnerContext() {
		return ctx;
	}

	/** Adds a stream that gets a copy of all that is written from now on. */
	public void addToList(OutputStream out) {
		listeners.add(out);
	}

	public void removeFromList(OutputStream out) {
		listeners.remove(out);
	}

	@Override
	public synchronized void write(int b) throws IOException {
		// The wrapped stream gets the bytes first. If one listener throws, the listeners after it
		// miss those bytes.
		super.write(b);
		for (OutputStream out : listeners) {
			out.write(b);
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
		writeToList(b, off, len);
	}

	/** Writes to the listed streams only. */
	protected void writeToList(byte[] b, int off, int len) throws IOException {
		for (OutputStream out : listeners) {
			out.write(b, off, len);
		}
	}

	@Override
	public synchronized void flush() throws IOException {
		// The main output is flushed before the listeners.
		super.flush();
		for (OutputStream out : listeners) {
			out.flush();
		}
	}

	public boolean getRemoveForcePrint() {
		return removeForcePrint;
	}

	/** Marks a stream whose text is not forced to print (a log or spool file). */
	public void setRemoveForcePrint(boolean removeForcePrint) {
		this.removeForcePrint = removeForcePrint;
	}

	/** @return the file this stream writes, when it writes one */
	public File getFileOutput() {
		return fileOutput;
	}

	public void setFileOutput(File fileOutput) {
		this.fileOutput = fileOutput;
	}
}
