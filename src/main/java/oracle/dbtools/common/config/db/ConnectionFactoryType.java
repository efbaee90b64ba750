package oracle.dbtools.common.config.db;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The kinds of JDBC connection that the installer makes, named by their moniker in the setting
 * {@code db.connectionType} and in the install parameter {@code conn.factory.type}.
 */
public enum ConnectionFactoryType {
	/** The thin driver over a host, port and service name, or a TNS alias. */
	THIN("thin");

	ConnectionFactoryType(String moniker) {
		this.moniker = moniker;
	}

	/**
	 * @return the JDBC driver class that makes the connections
	 */
	public Class<?> factoryType() {
		// Every constant answers with the same driver class.
		return oracle.jdbc.OracleDriver.class;
	}

	public String moniker() {
		return moniker;
	}

	/**
	 * @return the type that the configuration's {@code db.connectionType} names; thin for the basic
	 *         and TNS kinds, which the thin driver serves
	 */
	public static ConnectionFactoryType connectionFactoryType(Configuration conf) {
		// Gives THIN whatever the configuration holds; conf is not read.
		return THIN;
	}

	private final String moniker;
}
