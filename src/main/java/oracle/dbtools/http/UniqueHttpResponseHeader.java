package oracle.dbtools.http;

/**
 * The response headers that hold one value: a later value replaces the earlier one.
 */
public enum UniqueHttpResponseHeader {
	CACHE_CONTROL("Cache-Control"),
	CONTENT_DISPOSITION("Content-Disposition"),
	CONTENT_LENGTH("Content-Length"),
	CONTENT_TYPE("Content-Type"),
	ETAG("ETag"),
	EXPIRES("Expires"),
	LAST_MODIFIED("Last-Modified"),
	LOCATION("Location");

	UniqueHttpResponseHeader(String name) {
		this.name = name;
	}

	/**
	 * @return the header of the name (ignoring case), or null when it may hold several values
	 */
	public static UniqueHttpResponseHeader from(String name) {
		// This is a case-insensitive scan of all values. A null name matches nothing, so it gives
		// null, as does any header not listed.
		for (UniqueHttpResponseHeader header : values()) {
			if (header.name.equalsIgnoreCase(name)) {
				return header;
			}
		}
		return null;
	}

	private final String name;
}
