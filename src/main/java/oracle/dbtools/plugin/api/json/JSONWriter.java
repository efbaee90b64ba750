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

	/**
	 * Writes the text as a string value (null gives JSON null).
	 */
	default JSONWriter value(CharSequence value) {
		// A null CharSequence becomes JSON null instead of failing on toString.
		return value == null ? nullValue() : value(value.toString());
	}

	/**
	 * Writes all the text that the reader gives as a string value.
	 */
	default JSONWriter value(java.io.Reader value) throws java.io.IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		// Reads the whole reader into memory, then writes one string value. The reader is not
		// closed here.
		for (int n = value.read(buffer); n >= 0; n = value.read(buffer)) {
			text.append(buffer, 0, n);
		}
		return value(text.toString());
	}

	JSONWriter flush();

	/**
	 * Flushes the text written; the underlying writer stays open.
	 */
	@Override
	void close();
}
