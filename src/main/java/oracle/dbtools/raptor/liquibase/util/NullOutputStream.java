package oracle.dbtools.raptor.liquibase.util;

import java.io.OutputStream;

/**
 * An output that drops what is written to it.
 */
public class NullOutputStream extends OutputStream {

	/**
	 * Both writes ignore their arguments, so no bounds are checked.
	 */
	@Override
	public void write(int b) {
	}

	@Override
	public void write(byte[] b, int off, int len) {
	}
}
