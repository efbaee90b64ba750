package oracle.dbtools.installer.config;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The settings of a configuration being set up, as the prompts answer them.
 */
class ConfigurationBuilder {

	/**
	 * @return the {@code defaults} configuration as it stands in existing
	 */
	static ConfigurationBuilder defaults(Configurations existing) {
		// The defaults configuration has nothing beneath it.
		return builder(null, existing, "defaults");
	}

	/**
	 * @param defaults the settings beneath, null for none
	 * @return the settings of defaults, overlaid by those of the configuration name in existing
	 */
	static ConfigurationBuilder builder(ConfigurationBuilder defaults, Configurations existing, String name) {
		ConfigurationBuilder conf = new ConfigurationBuilder();
		if (defaults != null) {
			// The defaults are copied first, so the named configuration's own settings override
			// them.
			conf.settings.putAll(defaults.settings);
		}
		// A name absent from existing leaves just the defaults.
		Configuration current = existing.get(name);
		if (current != null) {
			for (String key : current.propertyNames()) {
				conf.add(key, current.get(key));
			}
		}
		return conf;
	}

	ConfigurationBuilder add(String key, String value) {
		// Adding a key again replaces its value but keeps the key's first position in the order.
		settings.put(key, value);
		return this;
	}

	/**
	 * @return the settings that have a value
	 */
	Configuration build() {
		ConfigurationMap.Builder conf = ConfigurationMap.builder();
		settings.forEach(conf::add);
		return conf.build();
	}

	private final Map<String, String> settings = new LinkedHashMap<>();
}
