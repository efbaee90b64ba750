package oracle.dbtools.conf;

import oracle.dbtools.common.version.Version;

/**
 * Thrown when {@code config.required} is true and no configuration location was given.
 */
public class ConfigurationNotSpecifiedException extends Exception {

	/**
	 * The message starts with the product name and version, then names both ways of giving a
	 * configuration.
	 */
	public ConfigurationNotSpecifiedException(Version version) {
		super(version.getProductName() + " " + version.getVersion()
				+ ": no configuration specified; give a configuration folder (config.dir) or URL (config.url)");
	}

	private static final long serialVersionUID = 1L;
}
