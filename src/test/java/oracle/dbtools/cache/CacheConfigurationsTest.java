/*
 * Builds CacheConfigurations through the dependency container from a flat map of cache.metadata
 * settings and checks the values each cache ends up with. The test expects the general metadata
 * enabled and timeout settings to win over the module-specific ones, while the module maximumSize
 * passes through. The validation cache is expected to stay enabled even when its own setting says
 * false, yet it still takes its expiry from its own setting.
 */
package oracle.dbtools.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.di.Container;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.Instances;

/**
 * The cache settings, as the container hands them to {@link CacheConfigurations}.
 */
class CacheConfigurationsTest {

	@Test
	void globalSettingsWinAndValidationStaysEnabled() {
		Configuration conf = ConfigurationMap.from(Map.of("cache.metadata.enabled", "true", //
				"cache.metadata.timeout", "5m", //
				"cache.metadata.modules.enabled", "false", //
				"cache.metadata.modules.maximumSize", "10", //
				"cache.metadata.validation.enabled", "false", //
				"cache.metadata.validation.expireAfterWrite", "2h"));
		// The container gets only the Configuration instance and this one class, so
		// CacheConfigurations is built from that configuration alone.
		CacheConfigurations caches = Container
				.create(Instances.builder().set(Configuration.class, conf).build(), List.of(CacheConfigurations.class))
				.get(CacheConfigurations.class);

		CacheConfiguration modules = caches.resourceModules();
		assertTrue(modules.enabled());
		// 5m parses to 5 × 60,000 = 300,000 ms and comes from cache.metadata.timeout; the
		// module-level settings do not change it.
		assertEquals(5 * 60_000, modules.expireAfterWrite().toMillis());
		assertEquals(10, modules.maximumSize());
		// No privileges setting is given, so 50 is the initial capacity the test expects when
		// nothing is configured.
		assertEquals(50, caches.privileges().initialCapacity());
		assertTrue(caches.privileges().enabled());
		assertTrue(caches.validation().enabled());
		// Taken from validation.expireAfterWrite: 2h is 2 × 3,600,000 = 7,200,000 ms.
		assertEquals(2 * 3_600_000, caches.validation().expireAfterWrite().toMillis());
		// without settings the metadata caches are off
		assertFalse(new CacheConfigurations(ConfigurationMap.empty()).resourceModules().enabled());
	}
}
