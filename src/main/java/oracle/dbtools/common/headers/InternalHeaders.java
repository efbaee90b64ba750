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
	FORWARD("Location"),
	/**
	 * The status that a page of the PL/SQL gateway asks for ({@code Status: 404 Not Found}), kept
	 * among its headers until the response's status is set from it.
	 */
	STATUS_CODE("X-ORDS-STATUS-CODE");

	InternalHeaders(String header) {
		this.header = header;
	}

	public void set(HttpServletResponse response, String value) {
		// Replaces any earlier value, so the last call wins.
		response.setHeader(header, value);
	}

	/**
	 * @return true when the name is this header's, ignoring case
	 */
	public boolean matches(CharSequence name) {
		// Header names are case-insensitive, so "location" still matches FORWARD.
		return name != null && header.equalsIgnoreCase(name.toString());
	}

	@Override
	public String toString() {
		// The header name itself, for use wherever the name is written.
		return header;
	}

	private final String header;
}
