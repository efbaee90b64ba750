package oracle.dbtools.common.pools.legacy;

import java.nio.file.Path;

import oracle.dbtools.common.pools.DataSourceConfigurationUpdates;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The configurations of a legacy configuration folder: {@code defaults.xml} in the folder (written
 * from the shipped defaults beside this class when missing) and the data sources' configurations.
 */
public class ConfigurationFiles extends ConfigurationFilesBase {

	/**
	 * This adds nothing to ConfigurationFilesBase: the log, folder and configurations are passed
	 * straight through.
	 */
	public ConfigurationFiles(Log log, Path location, DataSourceConfigurationUpdates confs) {
		super(log, location, confs);
	}
}
