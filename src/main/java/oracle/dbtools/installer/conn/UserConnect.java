package oracle.dbtools.installer.conn;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Connections of the installer's container steps, to the database that a pool configuration or the
 * install parameters ({@code db.hostname}, {@code db.port}, {@code db.servicename} or
 * {@code db.sid}) name.
 */
public class UserConnect extends UserConnectBase {

	/**
	 * @return the thin URL, null when the host, port and service name or SID are not all given
	 */
	public static String getDBUrl(Configuration conf, Map<String, String> params) {
		if (conf != null) {
			// With a configuration, params is ignored entirely, including any "db.url".
			return url(conf.get("db.hostname"), conf.get("db.port"), conf.get("db.servicename"), conf.get("db.sid"));
		}
		// A complete URL in the parameters wins over the host and port parts.
		if (!NullOrEmpty.nullOrEmpty(params.get("db.url"))) {
			return params.get("db.url");
		}
		return url(params.get("db.hostname"), params.get("db.port"), params.get("db.servicename"), params.get("db.sid"));
	}

	static String url(String host, String port, String service, String sid) {
		// Both host and port are required, whatever else is given.
		if (NullOrEmpty.nullOrEmpty(host) || NullOrEmpty.nullOrEmpty(port)) {
			return null;
		}
		if (!NullOrEmpty.nullOrEmpty(service)) {
			// A service name is preferred over a SID. For example, db1, 1521 and orcl give
			// "jdbc:oracle:thin:@//db1:1521/orcl", while the SID form is
			// "jdbc:oracle:thin:@db1:1521:orcl".
			return "jdbc:oracle:thin:@//" + host + ":" + port + "/" + service;
		}
		return NullOrEmpty.nullOrEmpty(sid) ? null : "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
	}

	/**
	 * @return the type the parameters' {@code conn.factory.type} names, else the configuration's,
	 *         else thin
	 */
	public static ConnectionFactoryType getConnectionFactoryType(Configuration conf, Map<String, String> params) {
		// Works with null params.
		String moniker = params == null ? null : params.get("conn.factory.type");
		if (!NullOrEmpty.nullOrEmpty(moniker)) {
			// The value is upper-cased, so "thin" matches THIN; an unknown name makes valueOf
			// throw IllegalArgumentException.
			return ConnectionFactoryType.valueOf(moniker.toUpperCase());
		}
		return conf != null ? ConnectionFactoryType.connectionFactoryType(conf) : ConnectionFactoryType.THIN;
	}

	/**
	 * @param password the password, clear or in the stored form ("@" and the hidden text)
	 */
	public static Connection getConnection(Configuration conf, Map<String, String> params, String username,
			String password) throws Exception {
		return new UserConnect().getDbConnection(conf, params, username, password, false);
	}

	/**
	 * @return a connection of a user allowed to install: in the root container only SYS as SYSDBA
	 */
	public static Connection getPrivilegeUserConnection(Configuration conf, Map<String, String> params,
			String username, String password) throws Exception {
		UserConnect connect = new UserConnect();
		Connection conn = connect.getDbConnection(null, params, username, password, true);
		try {
			connect.validateDbUser(conn, params);
		} catch (Exception e) {
			// The connection is closed when the user check fails, so a rejected login does not
			// stay open.
			conn.close();
			throw e;
		}
		return conn;
	}

	/**
	 * @return the user name, with SYS as {@code SYS AS SYSDBA}
	 */
	public static String checkUsername(String username) {
		// The name is trimmed only for the comparison, so " sys " maps to "SYS AS SYSDBA". Other
		// names come back unchanged and untrimmed.
		return username != null && "SYS".equalsIgnoreCase(username.trim()) ? "SYS AS SYSDBA" : username;
	}
}
