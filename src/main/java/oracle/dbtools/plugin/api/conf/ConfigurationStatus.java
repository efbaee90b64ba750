package oracle.dbtools.plugin.api.conf;

/**
 * Whether a setting is shown in the documentation of the settings.
 */
public enum ConfigurationStatus {
	/**
	 * UNDOCUMENTED settings are left out of the documentation of the settings.
	 */
	DOCUMENTED, UNDOCUMENTED
}
