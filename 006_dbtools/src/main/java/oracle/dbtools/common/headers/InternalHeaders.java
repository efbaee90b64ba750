package oracle.dbtools.common.headers;

import javax.servlet.http.HttpServletResponse;

/**
 * Response headers through which a servlet tells where the client goes next.
 */
public enum InternalHeaders {
	/**
	 * The resource that a request created or changed: its location, absolute or relative to the
	 * request's URL (an item id below a collection, say), given to the client as {@code Location}.
	 */
	FORWARD("Location");

	InternalHeaders(String header) {
		this.header = header;
	}

	public void set(HttpServletResponse response, String value) {
		response.setHeader(header, value);
	}

	private final String header;
}
