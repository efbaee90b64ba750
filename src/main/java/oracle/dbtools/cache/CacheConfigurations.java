/*
 * Builds five metadata cache configurations from the injected Configuration, each starting from a
 * fixed default in this class and then overlaid with the settings found under its own key prefix.
 * The privileges and modules caches also take the global metadata cache enabled and timeout
 * settings, which are applied last and so win over the prefixed ones. The validation, host and
 * overrides caches are instead forced on after their prefixed settings are read. The results are
 * immutable fields exposed through plain accessors.
 */
package oracle.dbtools.cache;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Metadata caching configuration.
 */
@Provides
public class CacheConfigurations {
	@Inject
	public CacheConfigurations(Configuration conf) {
		// Modules and privileges go through the helper so that the global enabled and timeout keys
		// can switch them on or shorten their lifetime.
		this.resourceModules = configuration(DEFAULT_MODULES_CONF, conf, RESOURCE_MODULES);
		this.privileges = configuration(DEFAULT_PRIVILEGES_CONF, conf, PRIVILEGES);
		// Enabled is set after the prefixed settings are applied, so any enabled value under the
		// validation prefix is replaced by true.
		this.validation = DEFAULT_VALIDATION_CONF.modify() //
				.conf(conf, VALIDATION) //
				.enabled(true) //
				.build();
		this.host = DEFAULT_HOST_VALIDATION_BUILDER.modify() //
				.conf(conf, HOST) //
				.enabled(true) //
				.build();
		this.schemaPropertyOverrides = DEFAULT_SCHEMA_PROPERTY_OVERRIDES_BUILDER.modify()
                .conf(conf, OVERRIDES) //
                .enabled(true) //
                .build();
	}

	/**
	 * Applies the prefixed settings and then the global metadata cache
	 * enabled/timeout settings, when present, on top of the given defaults.
	 */
	private CacheConfiguration configuration(CacheConfiguration existing, Configuration conf, String prefix) {
		// The global keys are read after the prefix overlay, so for example a global timeout
		// replaces the 30 second default for modules even if the prefix also sets one.
		CacheConfiguration.Builder builder = existing.modify().conf(conf, prefix);
		Boolean enabled = PrimitiveTypes.valueOf(conf.get(_METADATA_CACHE_ENABLED), Boolean.class);
		// A missing global setting leaves the default or prefixed value in place.
		if (enabled != null)
			builder.enabled(enabled);
		String timeout = conf.get(_METADATA_CACHE_TIMEOUT);
		if (timeout != null)
			builder.expireAfterWrite(TimeDuration.parse(timeout));
		return builder.build();
	}

	public CacheConfiguration privileges() {
		return this.privileges;
	}

	public CacheConfiguration resourceModules() {
		return this.resourceModules;
	}

	public CacheConfiguration schemaPropertyOverrides() { return this.schemaPropertyOverrides; }

	public CacheConfiguration validation() {
		return this.validation;
	}

	public CacheConfiguration host() {
		return this.host;
	}

	/**
	 * Each is built once in the constructor and shared by every caller.
	 */
	private final CacheConfiguration privileges, resourceModules, validation, host, schemaPropertyOverrides;

	/**
	 * Modules and privileges default to disabled, so they cache nothing unless a prefixed or
	 * global setting enables them.
	 */
	private static final CacheConfiguration DEFAULT_MODULES_CONF = new CacheConfiguration.Builder() //
			.initialCapacity(100) //
			.enabled(false) //
			.maximumSize(2500) //
			.expireAfterWrite(new TimeDuration(30, TimeUnit.SECONDS)) //
			.build();

	private static final CacheConfiguration DEFAULT_PRIVILEGES_CONF = new CacheConfiguration.Builder() //
			.initialCapacity(50) //
			.enabled(false) //
			.maximumSize(1000) //
			.expireAfterWrite(new TimeDuration(30, TimeUnit.SECONDS)) //
			.build();

	private static final CacheConfiguration DEFAULT_VALIDATION_CONF = new CacheConfiguration.Builder() //
			.initialCapacity(10) //
			.maximumSize(1000) //
			.enabled(false) //
			.expireAfterWrite(new TimeDuration(30L, TimeUnit.MINUTES)) //
			.build();
	private static final CacheConfiguration DEFAULT_HOST_VALIDATION_BUILDER = new CacheConfiguration.Builder() //
			.initialCapacity(10) //
			.maximumSize(1000) //
			.enabled(false) //
			.expireAfterWrite(new TimeDuration(30L, TimeUnit.MINUTES)) //
			.build();
	/**
	 * Unlike the other defaults this one is enabled and holds up to 10000 entries for 10 minutes.
	 */
	private static final CacheConfiguration DEFAULT_SCHEMA_PROPERTY_OVERRIDES_BUILDER = new CacheConfiguration.Builder() //
			.initialCapacity(10) //
			.maximumSize(10000) //
			.enabled(true) //
			.expireAfterWrite(new TimeDuration(10L, TimeUnit.MINUTES)) //
			.build();
	
	

	private static final String OVERRIDES = "cache.metadata.overrides";
    private static final String PRIVILEGES = "cache.metadata.privileges";
	private static final String RESOURCE_MODULES = "cache.metadata.modules";
	private static final String VALIDATION = "cache.metadata.validation";
	private static final String HOST = "cache.metadata.host";
	/**
	 * Shared prefix, so the global keys resolve to cache.metadata.enabled and
	 * cache.metadata.timeout.
	 */
	private static final String _CACHE = "cache.metadata.";
	/**
	 * Package-private so CacheSettings can name its settings with the same keys.
	 */
	static final String _METADATA_CACHE_ENABLED = _CACHE + "enabled";
	static final String _METADATA_CACHE_TIMEOUT = _CACHE + "timeout";
}
