package oracle.dbtools.plugin.api.security.annotations;

/**
 * The transport a path template may be reached over.
 */
public enum TransportPolicy {
	/**
	 * HTTP or HTTPS.
	 */
	ANY,
	/**
	 * HTTPS only.
	 */
	SECURE
}
