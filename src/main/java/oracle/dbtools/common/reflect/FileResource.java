package oracle.dbtools.common.reflect;

import java.io.IOException;
import java.io.OutputStream;

import oracle.dbtools.common.resources.Resource;

/**
 * A file that can be read, written and deleted; written content shows once the output stream
 * is closed.
 */
public interface FileResource extends Resource {

	boolean delete();

	boolean exists();

	/**
	 * The time is in milliseconds since the epoch; PathResource gives 0 when the file is missing
	 * or unreadable.
	 */
	long lastModified();

	OutputStream outputStream() throws IOException;

	String path();
}
