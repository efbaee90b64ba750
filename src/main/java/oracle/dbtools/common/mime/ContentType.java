package oracle.dbtools.common.mime;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A media type with its parameters, as in {@code text/html; charset=UTF-8}.
 */
public final class ContentType {

	private ContentType(String type, Map<String, String> parameters) {
		this.type = type;
		this.parameters = parameters;
	}

	/**
	 * @return the content type that the text of a {@code Content-Type} header names
	 */
	public static ContentType contentType(String text) {
		// The first part is the type and each later part is a parameter, so "text/html;
		// charset=\"UTF-8\"" gives type text/html and charset=UTF-8.
		final String[] parts = text.split(";");
		final Map<String, String> parameters = new LinkedHashMap<>();
		for (int i = 1; i < parts.length; i++) {
			final int eq = parts[i].indexOf('=');
			// A part with no '=', or one that starts with '=', is dropped.
			if (eq > 0) {
				// Names are lower-cased so that lookups ignore case, quotes are stripped from
				// values, and a repeated name keeps its last value.
				parameters.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT),
						parts[i].substring(eq + 1).trim().replace("\"", ""));
			}
		}
		return new ContentType(parts[0].trim(), parameters);
	}

	/**
	 * @return the value of the parameter, null when it has none
	 */
	public String parameter(String name) {
		return parameters.get(name.toLowerCase(Locale.ROOT));
	}

	public ContentType removeParameter(String name) {
		// This works on a copy, so the instance it is called on stays unchanged.
		final Map<String, String> rest = new LinkedHashMap<>(parameters);
		rest.remove(name.toLowerCase(Locale.ROOT));
		return new ContentType(type, rest);
	}

	/**
	 * @return the type with its parameters, for a Content-Type header
	 */
	public String mediaType() {
		final StringBuilder text = new StringBuilder(type);
		// Parameters come out in their parsed order and without quotes.
		parameters.forEach((name, value) -> text.append("; ").append(name).append('=').append(value));
		return text.toString();
	}

	@Override
	public String toString() {
		return mediaType();
	}

	private final Map<String, String> parameters;
	private final String type;
}
