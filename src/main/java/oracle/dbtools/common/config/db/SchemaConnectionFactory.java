package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.common.pools.ConnectionDescriptor;

/**
 * Makes connections for the schema that its {@link DataSourceIdentifier} names, and tells how
 * users may authenticate against it.
 */
public interface SchemaConnectionFactory {

	/**
	 * Used through modify() to derive another factory.
	 */
	interface Builder {
		SchemaConnectionFactory build();

		/**
		 * @param schema   the schema (database user)
		 * @param password its password: connections are then made as that user
		 */
		Builder schema(String schema, String password);
	}

	JDBCAuthenticationMode authenticationMode();

	/**
	 * @return true when the user may try to authenticate as a database user here
	 */
	boolean canAuthenticate(String user);

	ConnectionDescriptor connectionDescriptor();

	/**
	 * @return a connection for the schema; the caller closes it
	 */
	Connection getConnection() throws SQLException;

	/**
	 * The identifier that the connections are made for.
	 */
	DataSourceIdentifier id();

	boolean isValid();

	/**
	 * Starts a builder from this factory, for example to set another schema and password before
	 * build().
	 */
	Builder modify();

	/**
	 * @return true when the database credentials come from each request
	 */
	boolean useRequestCredentials();
}
