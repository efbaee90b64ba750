package oracle.dbtools.common.util;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * URI helpers that fail with unchecked exceptions.
 */
public final class URIs {

	private URIs() {
	}

	/**
	 * @throws IllegalArgumentException when the text is not a valid URI
	 */
	public static URI create(String text) {
		try {
			return new URI(text);
		} catch (URISyntaxException e) {
			// The parse error's message and cause are kept, so callers need not catch the checked
			// exception.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * @return The full URI of the request, query string included
	 */
	public static URI uri(HttpServletRequest request) {
		// getRequestURL leaves out the query string, so it is appended by hand.
		StringBuffer url = request.getRequestURL();
		String query = request.getQueryString();
		if (query != null) {
			url.append('?').append(query);
		}
		// A query holding characters that are illegal in a URI makes this throw
		// IllegalArgumentException.
		return create(url.toString());
	}
}
