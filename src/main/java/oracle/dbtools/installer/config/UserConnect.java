package oracle.dbtools.installer.config;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.common.config.db.ConnectionFactoryType;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * The installer's login as the administrator ({@code sys.user} / {@code sys.password}): over the
 * network to the database that the install parameters or a pool configuration name, or through
 * bequeath when {@code bequeath.connect} is true.
 */
class UserConnect extends UserConnectBase {

	/**
	 * With no pool configuration, the target database comes from installParams alone.
	 */
	static Connection privilegedUserConnect(Console console, Map<String, String> installParams,
			boolean stayConnected) throws InstallerException {
		return privilegedUserConnect(console, installParams, null, stayConnected);
	}

	/**
	 * @return the connection, null when none was made (then {@code installer} is {@code skip});
	 *         closed already unless stayConnected
	 */
	static Connection privilegedUserConnect(Console console, Map<String, String> installParams, Configuration conf,
			boolean stayConnected) throws InstallerException {
		UserConnect connect = new UserConnect();
		// Bequeath takes priority, and any configuration passed in is ignored.
		if (Boolean.valueOf(installParams.get("bequeath.connect"))) {
			return connect.validateBequeathConnect(console, installParams, stayConnected);
		}
		return connect.validateUserConnect(console, installParams, conf, stayConnected);
	}

	/**
	 * Reads the host, port, service name and domain of a cloud database from the database (see
	 * {@link #setHostPortSrvcDomainName(Connection, Map)}).
	 */
	static void atpHostPortSrvcDomainName(Connection conn, Map<String, String> installParams) throws Exception {
		// Expects an open connection; the values read are written into installParams.
		new UserConnect().setHostPortSrvcDomainName(conn, installParams);
	}

	static String getDBUrl(Configuration conf) {
		// With a configuration, its host, port and service name or SID give the URL.
		return oracle.dbtools.installer.conn.UserConnect.getDBUrl(conf, null);
	}

	static String getDBUrl(Map<String, String> installParams) {
		// Here a ready "db.url" wins over the host and port parts; the result is null when the
		// parts are incomplete.
		return oracle.dbtools.installer.conn.UserConnect.getDBUrl(null, installParams);
	}

	static ConnectionFactoryType getConnectionFactoryType(Map<String, String> installParams) {
		// Uses "conn.factory.type" from the parameters, else thin.
		return oracle.dbtools.installer.conn.UserConnect.getConnectionFactoryType(null, installParams);
	}
}
