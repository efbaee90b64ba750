package oracle.dbtools.plugin.api.json;

import java.io.IOException;

/**
 * JSON text could not be written.
 */
public class JSONIOException extends IOException {

	/**
	 * The original IOException is kept as the cause.
	 */
	public JSONIOException(IOException cause) {
		super(cause);
	}

	private static final long serialVersionUID = 1L;
}
