package oracle.dbtools.plugin.api.json.objects;

import java.io.IOException;
import java.io.Reader;

import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Reads JSON text into objects, and writes objects as JSON.
 */
public interface JSONObjects {
	/**
	 * @return a {@link JSONObject}, a List, a String, Number or Boolean, or null
	 * @throws IOException for unreadable or malformed text
	 */
	Object read(Reader in) throws IOException;

	/**
	 * @return the JSON text read, as {@link #read(Reader)}
	 * @throws java.io.UncheckedIOException for malformed text
	 */
	default Object read(String text) {
		try {
			return read(new java.io.StringReader(text));
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/**
	 * Writes a value: null, a CharSequence, Number, Boolean, Map, Iterable, array, or an
	 * {@link oracle.dbtools.objects.ImmutableBean} (as an object of its public no-argument methods that its
	 * {@link oracle.dbtools.objects.Serialize} policy lets through).
	 */
	void write(JSONWriter out, Object value);
}
