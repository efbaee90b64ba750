package oracle.dbtools.common.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * A named piece of content, such as a file or a class path entry.
 */
public interface Resource {

	/**
	 * @return A new stream of the content; the caller closes it
	 */
	InputStream inputStream() throws IOException;
}
