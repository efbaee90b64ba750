package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationMode;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.pools.DirectConnectionCredentialsSource;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A {@link SchemaConnectionFactory} over a pool and its configuration.
 */
public abstract class SchemaConnectionFactoryBase implements SchemaConnectionFactory {

	protected SchemaConnectionFactoryBase(Log log, DataSourceIdentifier id) {
		this.log = log;
		this.id = id;
	}

	/**
	 * @return the mode that the configuration gives: see {@link JDBCAuthenticationMode#authenticationMode}
	 */
	@Override
	public JDBCAuthenticationMode authenticationMode() {
		// conf() is asked on every call, so the mode always follows the pool's current
		// configuration.
		return JDBCAuthenticationMode.authenticationMode(conf());
	}

	@Override
	public boolean canAuthenticate(String user) {
		// A null or empty user never authenticates. Any other user may, unless the mode is
		// DISABLED.
		return !NullOrEmpty.nullOrEmpty(user) && JDBCAuthenticationMode.DISABLED != authenticationMode();
	}

	/**
	 * @return the configuration of the pool
	 */
	public abstract Configuration conf();

	/**
	 * @return a connection as the identifier asks: see {@link ConnectionSchemaType#of}
	 */
	@Override
	public Connection getConnection() throws SQLException {
		// The identifier decides which kind of user the connection runs as, such as the pool user
		// or the schema itself.
		return getConnection(ConnectionSchemaType.of(id));
	}

	public Connection getConnection(ConnectionSchemaType userType) throws SQLException {
		// dataSource() is asked on every call, and a new DataSourceConnection wraps each request;
		// its SQLException reaches the caller.
		return new DataSourceConnection(log, dataSource(), id).getConnection(userType);
	}

	@Override
	public DataSourceIdentifier id() {
		return id;
	}

	@Override
	public boolean useRequestCredentials() {
		// True only when the configured source is REQUEST; any other or absent value gives false.
		return DirectConnectionCredentialsSource.REQUEST == DirectConnectionCredentialsSource.from(conf());
	}

	/**
	 * @return the pool that the connections come from
	 */
	protected abstract PoolDataSource dataSource() throws SQLException;

	private final DataSourceIdentifier id;
	private final Log log;
}
