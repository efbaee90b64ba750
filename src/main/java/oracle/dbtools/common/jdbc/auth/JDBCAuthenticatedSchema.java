package oracle.dbtools.common.jdbc.auth;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.config.db.SchemaConnectionFactoryBase;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;

/**
 * A database user whose credentials were checked against the database, with its principal and the
 * way its connections are made: through a proxy session of the pool's user for a schema enabled
 * for REST, else as the user itself.
 */
public final class JDBCAuthenticatedSchema {

	public static final class Builder {
		private Builder(SchemaConnectionFactory schema, String password) {
			this.schema = schema;
			this.password = password;
		}

		public JDBCAuthenticatedSchema build() {
			// Unless directConnection or proxyConnection was called, the principal is null and the
			// schema authenticates nobody.
			return new JDBCAuthenticatedSchema(schema, password, principal, type);
		}

		public Builder directConnection(RoleBasedPrincipal principal, String password) {
			return connection(ConnectionSchemaType.DIRECT, principal, password);
		}

		public Builder proxyConnection(RoleBasedPrincipal principal, String password) {
			return connection(ConnectionSchemaType.PROXY, principal, password);
		}

		private Builder connection(ConnectionSchemaType type, RoleBasedPrincipal principal, String password) {
			this.type = type;
			this.principal = principal;
			// The password given here replaces the one given to builder().
			this.password = password;
			return this;
		}

		private String password;
		private RoleBasedPrincipal principal;
		private final SchemaConnectionFactory schema;
		/**
		 * DIRECT until a connection method is called.
		 */
		private ConnectionSchemaType type = ConnectionSchemaType.DIRECT;
	}

	/**
	 * @param schema   makes connections for the user (its identifier names the user)
	 * @param password the user's password
	 */
	public static Builder builder(SchemaConnectionFactory schema, String password) {
		return new Builder(schema, password);
	}

	private JDBCAuthenticatedSchema(SchemaConnectionFactory schema, String password, RoleBasedPrincipal principal,
			ConnectionSchemaType type) {
		this.schema = schema;
		this.password = password;
		this.principal = principal;
		this.type = type;
	}

	/**
	 * @return the principal when the credentials are those that were checked, else null
	 */
	public RoleBasedPrincipal authenticate(String user, String password) {
		String name = schema.id().schema();
		// The user name is compared ignoring case, the password exactly. A null password matches
		// only a null stored one. A null principal or a factory with no schema name never matches.
		if (principal != null && name != null && name.equalsIgnoreCase(user) && Objects.equals(this.password, password)) {
			return principal;
		}
		return null;
	}

	/**
	 * @return a connection for the user, made as {@link #connectionSchemaType()} says; the caller
	 *         closes it
	 */
	public Connection getConnection() throws SQLException {
		// Only a SchemaConnectionFactoryBase can be told the connection type; any other factory
		// makes its own connection, whatever type was chosen.
		if (schema instanceof SchemaConnectionFactoryBase) {
			return ((SchemaConnectionFactoryBase) schema).getConnection(type);
		}
		return schema.getConnection();
	}

	public ConnectionSchemaType connectionSchemaType() {
		return type;
	}

	public RoleBasedPrincipal principal() {
		return principal;
	}

	@Override
	public String toString() {
		// The password and principal are left out of the text.
		return "JDBCAuthenticatedSchema [schema=" + schema.id() + ", type=" + type + "]";
	}

	private final String password;
	private final RoleBasedPrincipal principal;
	private final SchemaConnectionFactory schema;
	private final ConnectionSchemaType type;
}
