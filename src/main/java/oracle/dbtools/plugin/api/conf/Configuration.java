package oracle.dbtools.plugin.api.conf;

/**
 * Configuration settings: text values by setting name.
 */
public interface Configuration {
	/**
	 * @param name the setting name
	 * @return the value, null when the setting is not set
	 */
	String get(String name);

	/**
	 * @param name         the setting name
	 * @param defaultValue the value when the setting is not set
	 * @return the value or the default
	 */
	default String get(String name, String defaultValue) {
		String value = get(name);
		// Only null selects the default. An empty string is returned as it is.
		return value == null ? defaultValue : value;
	}

	/**
	 * @param name a password setting, such as {@code db.password}
	 * @return its clear value (a configuration hands its secrets out as the settings' values), null
	 *         when not set
	 */
	default String getPassword(String name) {
		// By default a password is read like any other setting.
		return get(name);
	}

	/**
	 * @return the names of the settings that are set
	 */
	Iterable<String> propertyNames();
}
