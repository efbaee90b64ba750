package oracle.dbtools.plugin.api.json;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Makes JSON writers.
 */
public interface JSONStreams {
	/**
	 * @param out where the JSON text goes; closing the writer flushes it but leaves it open
	 */
	JSONWriter jsonWriter(Writer out);

	/**
	 * @param out where the JSON text goes, as UTF-8
	 */
	default JSONWriter jsonWriter(OutputStream out) {
		// OutputStreamWriter buffers, so the text reaches out only when the JSON writer flushes or
		// closes.
		return jsonWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}
}
