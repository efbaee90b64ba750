package oracle.dbtools.common.pools;

import java.io.Closeable;
import java.io.IOException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The stored configurations of the data sources, and the means to change them.
 */
public interface DataSourceConfigurationUpdates {

	/**
	 * The configurations as stored now.
	 */
	interface DataSourceConfigurations {
		/**
		 * @return the data source's configuration, null when it has none
		 */
		Configuration conf(DataSourceIdentifier id);

		Iterable<DataSourceIdentifier> dataSourceIdentifiers();
	}

	/**
	 * A set of changes; they are complete when it is closed.
	 */
	interface Updater extends Closeable {
		/**
		 * As with store, this change is complete only once the updater is closed.
		 */
		void remove(DataSourceIdentifier id) throws IOException;

		void store(DataSourceIdentifier id, Configuration conf) throws IOException;
	}

	/**
	 * These are the configurations as stored now, apart from any changes made through an updater.
	 */
	DataSourceConfigurations confs();

	/**
	 * @param defaults the settings shared by all data sources, null to keep them
	 */
	Updater start(Configuration defaults) throws IOException;
}
