package oracle.dbtools.common.config;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Builds {@link Configurations}: a copy of existing ones, with configurations added or replaced by
 * name.
 */
public final class ConfigurationsBuilder {

	/**
	 * @param existing the configurations to start from, each kept under its name
	 */
	public static ConfigurationsBuilder builder(Configurations existing) {
		ConfigurationsBuilder builder = new ConfigurationsBuilder();
		for (String name : existing) {
			// The names keep the order of the existing configurations.
			builder.configuration(name, existing.get(name));
		}
		return builder;
	}

	/**
	 * Adds the configuration, replacing the one of the same name.
	 */
	public ConfigurationsBuilder configuration(String name, Configuration conf) {
		// A replaced name keeps its first position, because LinkedHashMap keeps the order in which
		// keys were inserted.
		confs.put(name, conf);
		return this;
	}

	public Configurations build() {
		// This is a copy, so later changes to the builder leave the built configurations alone.
		final Map<String, Configuration> built = Collections.unmodifiableMap(new LinkedHashMap<>(confs));
		return new Configurations() {
			@Override
			public Iterator<String> iterator() {
				return built.keySet().iterator();
			}

			@Override
			public boolean exists(String name) {
				return built.containsKey(name);
			}

			@Override
			public Configuration get(String name) {
				return built.get(name);
			}

			@Override
			public Configuration get(Object key) {
				// This is the Lookup form, backed by the same map.
				return built.get(key);
			}
		};
	}

	private ConfigurationsBuilder() {
	}

	private final Map<String, Configuration> confs = new LinkedHashMap<>();
}
