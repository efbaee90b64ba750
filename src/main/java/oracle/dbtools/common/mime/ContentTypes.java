package oracle.dbtools.common.mime;

/**
 * Content types that the program produces.
 */
public enum ContentTypes {
	CSV("text/csv"),
	JSON("application/json"),
	OPEN_API_JSON("application/openapi+json"),
	/**
	 * This media type carries a parameter in its own text, with no space after the ';'.
	 */
	OPEN_API_V3_JSON("application/vnd.oai.openapi+json;version=3.0"),
	SQL("application/sql");

	ContentTypes(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * @return the media type, for a Content-Type header
	 */
	public String mediaType() {
		return mediaType;
	}

	@Override
	public String toString() {
		return mediaType;
	}

	private final String mediaType;
}
