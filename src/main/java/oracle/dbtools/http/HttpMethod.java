package oracle.dbtools.http;

import java.util.Locale;

/**
 * The HTTP request methods.
 */
public enum HttpMethod {
	DELETE, GET, HEAD, OPTIONS, PATCH, POST, PUT;

	/**
	 * @return the method as it stands in a request line
	 */
	public String method() {
		return name();
	}

	/**
	 * @return the method of that name, in any case
	 */
	public static HttpMethod method(String method) {
		// Locale.ROOT keeps the upper-casing independent of the default locale, so "options" maps
		// to OPTIONS everywhere. An unknown name throws IllegalArgumentException.
		return valueOf(method.toUpperCase(Locale.ROOT));
	}
}
