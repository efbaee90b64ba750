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
		return value == null ? defaultValue : value;
	}

	/**
	 * @return the names of the settings that are set
	 */
	Iterable<String> propertyNames();
}
