/*
 * Wraps a DataSourceTarget as a plugin-API JDBCDataSource, passing connection requests to the
 * target and keeping the authenticated-schema registry beside it for callers that need both.
 */
package oracle.dbtools.url.mapping.db;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;

/**
 * The data source of a database target, with the schemas authenticated against it.
 */
public class JDBCDataSourceImpl implements JDBCDataSource {

	public JDBCDataSourceImpl(DataSourceTarget target, JDBCAuthenticatedSchemas authenticatedSchemas) {
		this.target = target;
		this.authenticatedSchemas = authenticatedSchemas;
	}

	public DataSourceTarget target() {
		return target;
	}

	public JDBCAuthenticatedSchemas authenticatedSchemas() {
		return authenticatedSchemas;
	}

	/**
	 * Each call goes straight to the target, so any pooling and any SQLException come from it.
	 */
	public Connection getConnection() throws SQLException {
		return target.getConnection();
	}

	@Override
	public String toString() {
		// Only the target is printed; the schema registry is left out.
		return "JDBCDataSource [target=" + target + "]";
	}

	private final DataSourceTarget target;
	private final JDBCAuthenticatedSchemas authenticatedSchemas;
}
