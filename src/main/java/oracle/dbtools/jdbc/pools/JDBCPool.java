package oracle.dbtools.jdbc.pools;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.ucp.Connections;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.ucp.jdbc.PoolDataSourceImpl;

/**
 * A pool of connections made from a pool's settings ({@code db.*}). It is checked when made: a
 * template pool (one with {@code db.serviceNameSuffix}) or a database that cannot be reached
 * makes it fail.
 */
public class JDBCPool extends PoolDataSourceImpl implements DatabasePool {

	/**
	 * Fails before any connection for a template; a database that cannot be reached makes
	 * getConnection throw, so no unchecked pool is returned.
	 */
	JDBCPool(JDBCPoolLocator locator) throws SQLException {
		this.id = locator.id();
		this.conf = locator.conf();
		this.tenant = locator.tenant().orElse(null);
		if (conf.get("db.serviceNameSuffix") != null) {
			throw new ConnectionPoolException(ServiceUnavailableError.CONFIGURATION_IS_TEMPLATE, null, id);
		}
		// Order matters: URL, user and password first, then the configurator, which can override
		// them.
		setURL(url(conf));
		setUser(conf.get("db.username", DEFAULT_USER));
		final String password = conf.get("db.password");
		// Without db.password the password stays unset, leaving it to the configurator, e.g. from
		// a wallet.
		if (password != null) {
			setPassword(password);
		}
		if (locator.configurator().isPresent()) {
			locator.configurator().get().configure(this);
		}
		// a borrow labelled with a schema opens a proxy session as that schema
		registerConnectionLabelingCallback(Connections.getInstance().callback(null, null));
		// One borrowed and returned connection proves the database is reachable and supplies the
		// descriptor.
		try (Connection conn = getConnection()) {
			this.descriptor = ConnectionDescriptor.descriptor(conn, conf);
		}
	}

	/**
	 * @return the JDBC URL: {@code db.customURL}, else made of host, port and service name (or SID,
	 *         or TNS alias)
	 */
	static String url(Configuration conf) {
		final String custom = conf.get("db.customURL");
		if (custom != null) {
			return custom;
		}
		final String host = conf.get("db.hostname", "localhost");
		final String port = conf.get("db.port", "1521");
		// The alias is used only when db.connectionType is tns, in any case; otherwise it is
		// ignored.
		if (conf.get("db.tnsAliasName") != null && "tns".equalsIgnoreCase(conf.get("db.connectionType"))) {
			return "jdbc:oracle:thin:@" + conf.get("db.tnsAliasName");
		}
		// SID form only when no service name is set, e.g. host db1, port 1521, SID X gives
		// jdbc:oracle:thin:@db1:1521:X.
		if (conf.get("db.servicename") == null && conf.get("db.sid") != null) {
			return "jdbc:oracle:thin:@" + host + ":" + port + ":" + conf.get("db.sid");
		}
		return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + conf.get("db.servicename", "");
	}

	/**
	 * Privileges and modules stay null until this is called; JDBCPoolURLMapping then registers
	 * neither.
	 */
	public JDBCPool with(JDBCPoolPrivileges privileges, JDBCPoolModules modules) {
		this.privileges = privileges;
		this.modules = modules;
		return this;
	}

	public DataSourceIdentifier id() {
		return id;
	}

	public Configuration conf() {
		return conf;
	}

	public ConnectionDescriptor descriptor() {
		return descriptor;
	}

	public JDBCPoolPrivileges privileges() {
		return privileges;
	}

	public JDBCPoolModules modules() {
		return modules;
	}

	public TenantIdentifier tenant() {
		return tenant;
	}

	/**
	 * @return true: a pool that could not connect is never made
	 */
	public boolean isValid() {
		return descriptor != null;
	}

	@Override
	public String toString() {
		return "JDBCPool [id=" + id + "]";
	}

	private final DataSourceIdentifier id;
	private final Configuration conf;
	private final TenantIdentifier tenant;
	private ConnectionDescriptor descriptor;
	private JDBCPoolPrivileges privileges;
	private JDBCPoolModules modules;

	private static final String DEFAULT_USER = "ORDS_PUBLIC_USER";
}
