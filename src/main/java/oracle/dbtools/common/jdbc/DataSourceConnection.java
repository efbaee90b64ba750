package oracle.dbtools.common.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * Connections from a pool for one {@link DataSourceIdentifier}: the container and the proxied
 * schema are asked for as connection labels, which the pool's labeling callback applies.
 */
public class DataSourceConnection {

	/**
	 * @param log not used: the pool reports its own failures
	 */
	public DataSourceConnection(Log log, PoolDataSource dataSource, DataSourceIdentifier id) {
		this.dataSource = dataSource;
		this.id = id;
	}

	public PoolDataSource dataSource() {
		return dataSource;
	}

	/**
	 * @return a connection as the identifier asks: see {@link ConnectionSchemaType#of}
	 */
	public Connection getConnection() throws SQLException {
		// of(id) picks DIRECT when the identifier carries a password, PROXY when it names only a
		// schema, else POOL.
		return getConnection(ConnectionSchemaType.of(id));
	}

	/**
	 * @param userType as which user to connect; DIRECT connects as the identifier's schema with
	 *                 its password, in the service's default container
	 */
	public Connection getConnection(ConnectionSchemaType userType) throws SQLException {
		// Only DIRECT passes credentials. PROXY and POOL ask for labels, and the pool's labeling
		// callback sets the session up to match them.
		switch (userType) {
		case DIRECT:
			return dataSource.getConnection(id.schema(), id.password());
		case PROXY:
			return dataSource.getConnection(Connections.getInstance().label(id.container(), id.schema()));
		default:
			if (id.container() == null) {
				// POOL with no container asks for a plain pool connection, with no label.
				return dataSource.getConnection();
			}
			// A null schema in the label asks for the container only, with no proxy session.
			return dataSource.getConnection(Connections.getInstance().label(id.container(), null));
		}
	}

	public DataSourceIdentifier id() {
		return id;
	}

	@Override
	public String toString() {
		return "DataSourceConnection [id=" + id + ", dataSource=" + dataSource + "]";
	}

	private final PoolDataSource dataSource;
	private final DataSourceIdentifier id;
}
