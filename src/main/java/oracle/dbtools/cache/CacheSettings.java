/*
 * Declares the two global metadata cache settings, enabled and timeout, under the same key strings
 * that CacheConfigurations reads.
 */
package oracle.dbtools.cache;

import static oracle.dbtools.cache.CacheMessages.from;
import static oracle.dbtools.plugin.api.conf.ConfigurationSetting.setting;

import java.util.concurrent.TimeUnit;

import javax.inject.Named;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Caching of metadata.
 */
@Provides
public abstract class CacheSettings {
    /**
     * Default is false, which leaves modules and privileges caching off unless the setting is
     * turned on.
     */
    @SuppressWarnings("unused")
    @Named(CacheConfigurations._METADATA_CACHE_ENABLED)
    private static final ConfigurationSetting _METADATA_CACHE_ENABLED =
            setting(false, from("METADATA_CACHE_ENABLED_DESCRIPTION")) //
                    .modify() //
                    .global(true) //
                    .build();

    /**
     * Default is 11 minutes, which differs from the 30 second built-in lifetime used when no
     * timeout value is found.
     */
    @SuppressWarnings("unused")
    @Named(CacheConfigurations._METADATA_CACHE_TIMEOUT)
    private static final ConfigurationSetting _METADATA_CACHE_TIMEOUT =
            setting(new TimeDuration(11, TimeUnit.MINUTES), from("METADATA_CACHE_TIMEOUT_DESCRIPTION")) //
                    .modify() //
                    .global(true) //
                    .build();

}
