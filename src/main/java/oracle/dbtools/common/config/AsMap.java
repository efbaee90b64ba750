package oracle.dbtools.common.config;

import java.util.Map;

import oracle.dbtools.common.util.Maps;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A {@link Configuration} as a map of its settings.
 */
public final class AsMap {

	private AsMap() {
	}

	public static Map<String, String> asMap(Configuration conf) {
		return Maps.asMap(conf);
	}
}
