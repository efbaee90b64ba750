package oracle.dbtools.plugin.api.json;

import java.io.Writer;

/**
 * Makes JSON writers.
 */
public interface JSONStreams {
	/**
	 * @param out where the JSON text goes; closing the writer flushes it but leaves it open
	 */
	JSONWriter jsonWriter(Writer out);
}
