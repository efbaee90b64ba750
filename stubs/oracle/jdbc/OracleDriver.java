package oracle.jdbc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.driver.JdbcProxy;

/**
 * Stand-in for the database maker's JDBC driver (oracle.jdbc.OracleDriver). It accepts
 * {@code jdbc:oracle:thin:} URLs and hands on to an embedded H2 database (MODE=Oracle) in the
 * folder named by the system property {@value #FOLDER_PROPERTY} (default: {@code oracle-stub-db}
 * under java.io.tmpdir). The host and port are never dialled.
 * <ul>
 * <li>One database per service name (or SID, or TNS alias); a schema per user.</li>
 * <li>Users are H2 users and H2 checks their passwords. A database is created, and the script
 * {@code oracle/jdbc/driver/database.sql} run on it, when user SYS first connects to a service;
 * SYS is then its administrator. Whoever else connects gets ORA-12514 for a service that does not exist.</li>
 * <li>A user is made through plain SQL, as SYS: {@code CREATE USER X PASSWORD 'y'} and
 * {@code CREATE SCHEMA X AUTHORIZATION X}; a connection starts in the schema named as its user
 * (SYS's in PUBLIC: the schema SYS holds the dictionary views).</li>
 * </ul>
 */
public class OracleDriver implements Driver {

	/** System property naming the folder that holds the databases. */
	public static final String FOLDER_PROPERTY = "oracle.stub.db.folder";

	/** The user whose first connection to a service creates its database. */
	public static final String ADMIN_USER = "SYS";

	private static final String PREFIX = "jdbc:oracle:thin:";

	private static final String SCRIPT = "classpath:/oracle/jdbc/driver/database.sql";

	// @host:port/service, @//host:port/service, @tcp(s)://host:port/service[:server][?params]
	private static final Pattern EZCONNECT = Pattern
			.compile("(?:[a-z]+:)?(?://)?[^/:]+(?::\\d+)?/([^:?/]+).*", Pattern.CASE_INSENSITIVE);

	private static final Pattern SID = Pattern.compile("[^/:]+:\\d+:([^:?/]+)");

	private static final Pattern DESCRIPTION = Pattern.compile("\\((?:SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)\\s*\\)",
			Pattern.CASE_INSENSITIVE);

	private static final Pattern ALIAS = Pattern.compile("[A-Za-z0-9_.$#-]+");

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String rest = url.substring(PREFIX.length());
		final int at = rest.lastIndexOf('@');
		if (at < 0) {
			throw error(12162, "TNS:net service name is incorrectly specified: " + url);
		}
		String user = info == null ? null : info.getProperty("user");
		String password = info == null ? null : info.getProperty("password");
		if (at > 0) {
			// user/password@...
			final String credentials = rest.substring(0, at);
			final int slash = credentials.indexOf('/');
			user = slash < 0 ? credentials : credentials.substring(0, slash);
			password = slash < 0 ? password : credentials.substring(slash + 1);
		}
		if (user != null) {
			// "SYS AS SYSDBA": the administrative privilege asked for is the user's own
			user = user.replaceFirst("(?i)\\s+as\\s+sys\\w+$", "").trim();
		}
		final Path file = databaseFile(service(rest.substring(at + 1)));
		if (!ADMIN_USER.equalsIgnoreCase(user) && !Files.exists(Paths.get(file + ".mv.db"))) {
			// a service that does not exist is refused before the user is looked at
			throw error(12514, "TNS:listener does not currently know of service requested in connect descriptor: "
					+ file.getFileName());
		}
		if (user == null || user.isEmpty()) {
			throw error(1017, "invalid username/password; logon denied");
		}
		final Connection h2 = open(file, user, password == null ? "" : password);
		try {
			// a connection starts in its user's schema, where there is one; names not found there
			// are looked up in PUBLIC (where database.sql makes its functions)
			try (Statement stmt = h2.createStatement()) {
				stmt.execute("SET SCHEMA_SEARCH_PATH PUBLIC");
			}
			try {
				if (!ADMIN_USER.equalsIgnoreCase(user)) {
					h2.setSchema(user.toUpperCase(Locale.ROOT));
				}
			} catch (SQLException e) {
				// no schema of that name: the session stays in PUBLIC
			}
		} catch (SQLException | RuntimeException e) {
			h2.close();
			throw e;
		}
		return JdbcProxy.connection(h2, url);
	}

	/**
	 * Fixed at 1.0 in this stub, while the driver itself reports its own release numbers.
	 */
	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		// This stub describes no connection properties, so tools that list them from it get
		// nothing to offer.
		return new DriverPropertyInfo[0];
	}

	/**
	 * This stub reports false, while the driver itself reports true.
	 */
	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * @return The service name, SID or alias that the part after '@' names
	 */
	static String service(String address) throws SQLException {
		final String trimmed = address.trim();
		Matcher m = DESCRIPTION.matcher(trimmed);
		if (trimmed.startsWith("(") && m.find()) {
			return m.group(1);
		}
		m = SID.matcher(trimmed);
		if (m.matches()) {
			return m.group(1);
		}
		m = EZCONNECT.matcher(trimmed);
		if (m.matches()) {
			return m.group(1);
		}
		if (ALIAS.matcher(trimmed).matches()) {
			return trimmed;
		}
		throw error(12162, "TNS:net service name is incorrectly specified: " + address);
	}

	/**
	 * @return The H2 database file (without suffix) for a service; names are case insensitive
	 */
	static Path databaseFile(String service) {
		final String folder = System.getProperty(FOLDER_PROPERTY,
				Paths.get(System.getProperty("java.io.tmpdir"), "oracle-stub-db").toString());
		return Paths.get(folder).toAbsolutePath()
				.resolve(service.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._$#-]", "_"));
	}

	private static Connection open(Path file, String user, String password) throws SQLException {
		// NON_KEYWORDS=VALUE: VALUE is a column name (x$drc.value), as on the maker's server.
		// IGNORE_CATALOGS: a name qualified by the maker's owner, as in sys.pkg.func(...), is read as
		// pkg.func(...) rather than as a name in another database
		final String h2 = "jdbc:h2:file:" + file + ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;IGNORE_CATALOGS=TRUE;NON_KEYWORDS=VALUE";
		final Properties props = new Properties();
		props.setProperty("user", user);
		props.setProperty("password", password);
		final org.h2.Driver driver = new org.h2.Driver();
		synchronized (OracleDriver.class) {
			if (!Files.exists(Paths.get(file + ".mv.db"))) {
				final Connection created = driver.connect(h2, props);
				try (Statement stmt = created.createStatement()) {
					stmt.execute("RUNSCRIPT FROM '" + SCRIPT + "'");
				} catch (SQLException e) {
					created.close();
					throw e;
				}
				return created;
			}
		}
		try {
			return driver.connect(h2 + ";IFEXISTS=TRUE", props);
		} catch (SQLException e) {
			throw JdbcProxy.translate(e);
		}
	}

	private static SQLException error(int code, String message) {
		return new SQLException(String.format("ORA-%05d: %s", code, message), code == 1017 ? "28000" : "08001", code);
	}
}
