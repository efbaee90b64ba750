/*
 * Represents one schema reached through a JDBC pool for a request. It combines a pool resolver and
 * a data source identifier with request settings: identity domain, base path, crypto keys and
 * workspace id. The constructor loads a DataSourceConnection through MaybeValid and keeps the
 * outcome. Members that need the pool go through dataSourceConnection, which throws the recorded
 * error when the load was not valid. Copies come from modify() and the Builder, which can change
 * service, container or schema. resolve(prefix) uses such copies to probe a per-prefix container
 * or service.
 */
package oracle.dbtools.jdbc.pools;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.config.db.SchemaConnectionFactoryBase;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.DataSourceConnection;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;
import oracle.ucp.jdbc.PoolDataSource;

/**
 * A target for a resource that represents a resource in a pool for a specific
 * request.
 *
 */
public class JDBCSchemaTarget extends SchemaConnectionFactoryBase implements DataSourceTarget, SchemaTarget, SchemaConnectionFactory {
	public static class Builder implements DataSourceTarget.Builder, SchemaTarget.Builder, SchemaConnectionFactory.Builder {

		Builder(Log log, JDBCPoolResolver pool, DataSourceIdentifier schema) {
			this.log = log;
			// Builders for the resolver and identifier are held so service, container and schema
			// changes take effect only at build().
			this.pool = pool.modify();
			this.schema = schema.modify();
		}

		@Override
		public Builder apexWorkspaceIdentifier(BigInteger apexWorkspaceIdentifier) {
			this.apexWorkspaceIdentifier = apexWorkspaceIdentifier;
			return this;
		}

		@Override
		public Builder basePath(String basePath) {
			this.basePath = basePath;
			return this;
		}

		@Override
		public JDBCSchemaTarget build() {
			// An unchanged service makes the resolver builder return the existing resolver; a new
			// service gets a JDBCServiceLocator wrapping the old locator.
			final JDBCPoolResolver pool = this.pool.build();
			return new JDBCSchemaTarget(this.log, pool, this.schema.build(), this.identityDomain, this.basePath,
					this.cryptoKeys, this.apexWorkspaceIdentifier);
		}

		@Override
		public Builder container(String container) {
			this.schema.container(container);
			return this;
		}

		@Override
		public Builder cryptoKeys(CryptoKeys cryptoKeys) {
			this.cryptoKeys = cryptoKeys;
			return this;
		}

		@Override
		public Builder identityDomain(IdentityDomain identityDomain) {
			// A null identity domain becomes IdentityDomain.none(), matching the field default, so
			// built targets never get null from this builder.
			if (identityDomain == null) {
				this.identityDomain = IdentityDomain.none();
			} else {
				this.identityDomain = identityDomain;
			}
			return this;
		}

		/**
		 * Pool name and pool type cannot be changed here; the pool comes only from the resolver.
		 */
		@Override
		public Builder pool(String pool) {
			// ignored
			return this;
		}

		@Override
		public Builder poolType(PoolType poolType) {
			// ignored
			return this;
		}

		@Override
		public Builder schema(String schema) {
			this.schema.schema(schema);
			return this;
		}

		@Override
		public Builder schema(String schema, String password) {
			this.schema.schema(schema, password);
			return this;
		}

		@Override
		public Builder schemaType(SchemaType schemaType) {
			this.schema.schemaType(schemaType);
			return this;
		}

		@Override
		public Builder service(String service) {
			// The service goes to both the resolver and the identifier so the chosen pool and the
			// schema id agree.
			this.pool.service(service);
			this.schema.service(service);
			return this;
		}

		private BigInteger apexWorkspaceIdentifier;
		private String basePath;
		private CryptoKeys cryptoKeys;
		private IdentityDomain identityDomain = IdentityDomain.none();
		private final Log log;
		private final JDBCPoolResolver.Builder pool;
		private final DataSourceIdentifier.Builder schema;
	}

	private JDBCSchemaTarget(Log log, JDBCPoolResolver poolResolver, DataSourceIdentifier schema,
			IdentityDomain identityDomain, String basePath, CryptoKeys cryptoKeys,
			BigInteger apexWorkspaceIdentifier) {
		super(log, schema);
		this.log = log;
		this.poolResolver = poolResolver;
		this.identityDomain = identityDomain;
		this.basePath = basePath;
		this.cryptoKeys = cryptoKeys;
		this.apexWorkspaceIdentifier = apexWorkspaceIdentifier;
		// The pool is resolved once, as the target is built; a failure is kept in ds rather than
		// thrown, so a target can exist for an unusable pool.
		this.ds = MaybeValid
				.loader(poolResolver.clock(), () -> new DataSourceConnection(log, poolResolver.resolve(), schema))
				.load();
	}

	@Override
	public BigInteger apexWorkspaceIdentifier() {
		return this.apexWorkspaceIdentifier;
	}

	@Override
	public String basePath() {
		return this.basePath;
	}

	public Configuration conf() {
		return this.poolResolver.conf();
	}

	public ConnectionDescriptor connectionDescriptor() {
		// Takes the pool's descriptor narrowed to this target's identifier.
		final ConnectionDescriptor descriptor = this.pool().descriptor().schema(this.id());
		return descriptor;
	}

	@Override
	public CryptoKeys cryptoKeys() {
		return this.cryptoKeys;
	}

	public Throwable error() {
		return this.ds.error();
	}

	public Connection getConnection(ConnectionSchemaType userType) throws SQLException {
		return this.dataSourceConnection().getConnection(userType);
	}

	@Override
	public IdentityDomain identityDomain() {
		return this.identityDomain;
	}

	public boolean isPresent() {
		// this class represents a target that is in various states of being
		// valid or invalid. It however is still there. If the pool does not
		// exist some other error will be thrown
		return true;
	}

	public boolean isValid() {
		return this.pool().isValid();
	}

	public Log log() {
		return this.log;
	}

	public JDBCSchemaTarget merge(SchemaTarget schema) {
		// Keeps this target's pool and identifier but takes workspace id, base path, crypto keys
		// and identity domain from the given schema; a null identity domain becomes none.
		final JDBCSchemaTarget merged = this.modify().apexWorkspaceIdentifier(schema.apexWorkspaceIdentifier())
				.basePath(schema.basePath()).cryptoKeys(schema.cryptoKeys()).identityDomain(schema.identityDomain())
				.build();
		return merged;
	}

	@Override
	public JDBCSchemaTarget.Builder modify() {
		// Passing the current id() carries schema, service and container over unless the builder
		// overrides them.
		return new JDBCSchemaTarget.Builder(this.log, this.poolResolver, this.id()).identityDomain(this.identityDomain)
				.cryptoKeys(this.cryptoKeys).basePath(this.basePath)
				.apexWorkspaceIdentifier(this.apexWorkspaceIdentifier);
	}

	public JDBCPool pool() {
		return (JDBCPool) this.dataSourceConnection().dataSource();
	}

	public DataSourceTarget.ResolvedTarget resolve(String prefix) {
		// Example: prefix "sales" with no service or container on the id. With container
		// switching, a copy using container "SALES" is probed. Otherwise, with
		// db.serviceNameSuffix ".svc", a copy using service "SALES.svc" is probed. Null is
		// returned for a null prefix or an id that already has a service or container. It is also
		// returned when neither path applies or the probe fails.
		if (prefix != null) {
			final String maybePDBIdentifier = prefix.toUpperCase();
			// Only do this if not globally resolved
			final boolean resolved = this.id().service() != null || this.id().container() != null;
			if (!resolved) {
				DataSourceTarget.ResolvedTarget namedResolver = null;
				if (this.supportsContainerSwitch()) {
					final JDBCSchemaTarget pdb = this.modify()
							.container(maybePDBIdentifier)
							.build();
					namedResolver = this.resolve(prefix, pdb);
					// Does this service exist?
					return namedResolver;
				} else {
					final String serviceNameSuffix = this.conf().get("db.serviceNameSuffix");
					if (serviceNameSuffix != null) {
						final String service = maybePDBIdentifier + serviceNameSuffix;
						final JDBCSchemaTarget pdb = this.modify()
								.service(service)
								.build();
						namedResolver = this.resolve(prefix, pdb);
						// Does this service exist?
						return namedResolver;
					}
				}
			}
		}
		return null;
	}

	public boolean supportsSchemaResolution() {
		return this.connectionDescriptor().supportsSchemaResolution();
	}

	@Override
	public String toString() {
		return "JDBCSchemaTarget [apexWorkspaceIdentifier=" + this.apexWorkspaceIdentifier + ", cryptoKeys="
				+ this.cryptoKeys + ", ds=" + this.ds + ", id=" + this.id() + ", identityDomain=" + this.identityDomain
				+ ", log=" + this.log + "]";
	}

	public Validity validity() {
		// Reaching the pool throws when the connection failed to load, so INVALID comes back only
		// for a loaded pool that reports itself invalid.
		return this.isValid() ? Validity.VALID : Validity.INVALID;
	}

	protected PoolDataSource dataSource() throws SQLException {
		return this.pool();
	}

	private DataSourceConnection dataSourceConnection() {
		// Unchecked load errors are rethrown as they are, and checked ones are wrapped in
		// IllegalStateException, so callers such as pool() need no throws clause.
		if (this.ds.isValid()) {
			return this.ds.get();
		} else {
			final Throwable error = this.ds.error();
			if (error instanceof RuntimeException) {
				throw (RuntimeException) error;
			} else {
				throw new IllegalStateException(error);
			}
		}
	}

	private DataSourceTarget.ResolvedTarget resolve(String prefix, final JDBCSchemaTarget pdb) {
		// The connection is opened only to prove the container or service exists and is closed at
		// once; a ConnectionPoolException or SQLException counts as no match and yields null.
		try (Connection conn = pdb.getConnection()) {
			final DataSourceTarget.ResolvedTarget target = this.resolved(prefix, pdb);
			return target;
		} catch (ConnectionPoolException | SQLException e) {
			return null;
		}
	}

	private boolean supportsContainerSwitch() {
		// Container switching is used only when no service-name suffix is configured; with a
		// suffix, resolve builds service names instead.
		final String serviceNameSuffix = this.conf().get("db.serviceNameSuffix");
		return serviceNameSuffix == null && this.connectionDescriptor().supportsContainerSwitch();
	}

	public static JDBCSchemaTarget schemaTarget(Log log, JDBCPoolResolver pool, DataSourceIdentifier id) {
		return new JDBCSchemaTarget.Builder(log, pool, id).build();
	}

	private final BigInteger apexWorkspaceIdentifier;
	private final String basePath;
	private final CryptoKeys cryptoKeys;
	private final transient MaybeValid<DataSourceConnection> ds;
	private final IdentityDomain identityDomain;
	private final transient Log log;
	private final JDBCPoolResolver poolResolver;
}
