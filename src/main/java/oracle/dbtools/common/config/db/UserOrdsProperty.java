package oracle.dbtools.common.config.db;

/**
 * A property set in the database for a pool's REST services, written as JSON
 * {@code {"key": ..., "value": ...}}.
 */
public final class UserOrdsProperty {

	/**
	 * The value is null when the database column holds NULL.
	 */
	public UserOrdsProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	private final String key;
	private final String value;
}
