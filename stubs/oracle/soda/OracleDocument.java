package oracle.soda;

/**
 * Stand-in for the document store client's document: its key, version, times and JSON content.
 */
public interface OracleDocument {
	String getKey();

	String getVersion();

	/**
	 * @return the time of the last change, ISO 8601 text
	 */
	String getLastModified();

	/**
	 * @return the time of creation, ISO 8601 text
	 */
	String getCreatedOn();

	String getContentAsString() throws OracleException;
}
