package oracle.dbtools.plugin.api.json;

import java.io.UncheckedIOException;

/**
 * Writes JSON text as a stream of events. Write failures are thrown as
 * {@link UncheckedIOException}.
 */
public interface JSONWriter extends AutoCloseable {
	JSONWriter startObject();

	JSONWriter endObject();

	JSONWriter startArray();

	JSONWriter endArray();

	JSONWriter propertyName(String name);

	/**
	 * Writes a property name and a string value (null gives JSON null).
	 */
	JSONWriter property(String name, String value);

	JSONWriter value(String value);

	JSONWriter value(Number value);

	JSONWriter value(boolean value);

	JSONWriter nullValue();

	JSONWriter flush();

	/**
	 * Flushes the text written; the underlying writer stays open.
	 */
	@Override
	void close();
}
