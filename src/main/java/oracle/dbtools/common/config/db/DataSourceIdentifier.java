package oracle.dbtools.common.config.db;

import java.util.Objects;

import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaType;

/**
 * Identifies a source of connections: a pool (by name and {@link PoolType}), optionally narrowed
 * to a database service, a container and a schema (with the schema's password when connections
 * are made with its own credentials). The password takes no part in equality or text.
 */
public final class DataSourceIdentifier {

	public static final class Builder {

		private Builder(String pool) {
			this.pool = pool;
		}

		public DataSourceIdentifier build() {
			return new DataSourceIdentifier(this);
		}

		public Builder container(String container) {
			this.container = container;
			return this;
		}

		public Builder pool(String pool) {
			this.pool = pool;
			return this;
		}

		public Builder poolType(PoolType poolType) {
			this.poolType = poolType;
			return this;
		}

		/**
		 * @param schema the schema, reached through the pool's own user
		 */
		public Builder schema(String schema) {
			// No password, so connections use the pool's own user.
			return schema(schema, null);
		}

		/**
		 * @param schema   the schema
		 * @param password its password, to connect as the schema itself
		 */
		public Builder schema(String schema, String password) {
			this.schema = schema;
			this.password = password;
			return this;
		}

		public Builder schemaType(SchemaType schemaType) {
			this.schemaType = schemaType;
			return this;
		}

		public Builder service(String service) {
			this.service = service;
			return this;
		}

		private String container;
		private String password;
		private String pool;
		/**
		 * Defaults to PLSQL, and the constructor turns a null poolType back into PLSQL, so
		 * poolType() is never null.
		 */
		private PoolType poolType = PoolType.PLSQL;
		private String schema;
		private SchemaType schemaType;
		private String service;
	}

	/**
	 * @param pool the pool's name
	 */
	public static Builder builder(String pool) {
		// A null pool name throws NullPointerException here; equals and hashCode rely on pool
		// being set.
		return new Builder(Objects.requireNonNull(pool));
	}

	private DataSourceIdentifier(Builder b) {
		this.pool = b.pool;
		this.poolType = b.poolType == null ? PoolType.PLSQL : b.poolType;
		this.service = b.service;
		this.container = b.container;
		this.schema = b.schema;
		this.password = b.password;
		this.schemaType = b.schemaType;
	}

	public String container() {
		return container;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DataSourceIdentifier)) {
			return false;
		}
		DataSourceIdentifier other = (DataSourceIdentifier) obj;
		// The password is left out, so two identifiers that differ only by password are equal and
		// may share one map key.
		return pool.equals(other.pool) && poolType == other.poolType && Objects.equals(service, other.service)
				&& Objects.equals(container, other.container) && Objects.equals(schema, other.schema)
				&& schemaType == other.schemaType;
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields equals compares, so equal identifiers always have equal hashes.
		return Objects.hash(pool, poolType, service, container, schema, schemaType);
	}

	public Builder modify() {
		// Unlike equals, this keeps the password, so the copy still connects as the schema itself.
		return builder(pool).poolType(poolType).service(service).container(container).schema(schema, password)
				.schemaType(schemaType);
	}

	public String password() {
		return password;
	}

	public String pool() {
		return pool;
	}

	/**
	 * @return the identifier of the pool (and service) alone, without container and schema
	 */
	public DataSourceIdentifier poolIdentifier() {
		// Drops container, schema, password and schema type. Every schema identifier of the same
		// pool and service therefore maps to one equal pool identifier.
		return builder(pool).poolType(poolType).service(service).build();
	}

	public PoolType poolType() {
		return poolType;
	}

	public String schema() {
		return schema;
	}

	public SchemaType schemaType() {
		return schemaType;
	}

	public String service() {
		return service;
	}

	/**
	 * @return the pool's name with its type's suffix, then {@code |service}, {@code :container}
	 *         and {@code .schema} where set; for example {@code hr_pu|sales}
	 */
	@Override
	public String toString() {
		// For example, service sales, container c1 and schema hr add "|sales:c1.hr" after the pool
		// name. The password never appears.
		StringBuilder b = new StringBuilder(poolType.poolName(pool));
		if (service != null) {
			b.append('|').append(service);
		}
		if (container != null) {
			b.append(':').append(container);
		}
		if (schema != null) {
			b.append('.').append(schema);
		}
		return b.toString();
	}

	private final String container;
	private final String password;
	private final String pool;
	private final PoolType poolType;
	private final String schema;
	private final SchemaType schemaType;
	private final String service;
}
