package oracle.dbtools.installer.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings of a configuration being set up, as the prompts answer them.
 */
class ConfigurationBuilder {

	ConfigurationBuilder add(String key, String value) {
		settings.put(key, value);
		return this;
	}

	private final Map<String, String> settings = new LinkedHashMap<>();
}
