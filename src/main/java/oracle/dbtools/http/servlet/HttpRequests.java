package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes changed copies of requests.
 */
public final class HttpRequests {

	public static HttpRequests getInstance() {
		return INSTANCE;
	}

	/**
	 * @return a builder of a copy of the request with more attributes
	 */
	public ImmutableHttpServletRequest.Builder modify(HttpServletRequest request) {
		// A request that is already immutable is not wrapped again. The builder starts with no
		// added attributes.
		return ImmutableHttpServletRequest.of(request).modify();
	}

	private HttpRequests() {
	}

	private static final HttpRequests INSTANCE = new HttpRequests();
}
