/*
 * Makes JDBC connections to one URL from the settings of a Builder. The constructor fixes the
 * connection properties once. Each getConnection call then creates a fresh driver instance and
 * passes those properties to it.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Makes connections as one user to one URL through a JDBC driver class.
 */
public final class ConnectionFactory {

	/**
	 * The given properties are copied first so that the user and password set afterwards override
	 * any entries of the same name. With properties {user=a, password=x} and user(null, null), the
	 * result is user=a and password empty.
	 */
	private ConnectionFactory(Builder b) {
		this.driver = b.factoryType;
		this.url = b.url;
		this.properties = new Properties();
		if (b.properties != null) {
			properties.putAll(b.properties);
		}
		if (b.user != null) {
			properties.setProperty("user", b.user);
		}
		properties.setProperty("password", b.password == null ? "" : b.password);
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * @return a new connection; the caller closes it
	 */
	public Connection getConnection() throws SQLException {
		final Driver jdbc;
		try {
			// A failing or non-public no-argument constructor, or a class that is not a Driver,
			// ends up as an SQLException that keeps the cause.
			jdbc = (Driver) driver.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new SQLException("No JDBC driver " + driver.getName(), e);
		}
		Connection conn = jdbc.connect(url, properties);
		// Under the JDBC contract, a driver returns null from connect when it does not accept the
		// URL.
		if (conn == null) {
			throw new SQLException("The driver " + driver.getName() + " does not take the URL " + url);
		}
		return conn;
	}

	public static final class Builder {

		public Builder factoryType(Class<?> factoryType) {
			this.factoryType = factoryType;
			return this;
		}

		public Builder user(String user, String password) {
			this.user = user;
			this.password = password;
			return this;
		}

		public Builder url(String url) {
			this.url = url;
			return this;
		}

		/**
		 * The reference is kept until build, which copies its entries, so later changes to it do
		 * not reach a built factory.
		 */
		public Builder properties(Properties properties) {
			this.properties = properties;
			return this;
		}

		public ConnectionFactory build() {
			return new ConnectionFactory(this);
		}

		private Class<?> factoryType;
		private String user;
		private String password;
		private String url;
		private Properties properties;
	}

	private final Class<?> driver;
	private final String url;
	private final Properties properties;
}
