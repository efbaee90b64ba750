package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Where the connections for a request come from: a pool, narrowed by the identifier's service,
 * container and schema.
 */
public interface DataSourceTarget {

	/**
	 * Builds a target from another: what is not set stays as it was.
	 */
	interface Builder {
		DataSourceTarget build();

		Builder container(String container);

		Builder pool(String pool);

		Builder poolType(PoolType poolType);

		Builder schema(String schema);

		Builder schema(String schema, String password);

		Builder schemaType(SchemaType schemaType);

		Builder service(String service);
	}

	/**
	 * A target found for the first segment (the prefix) of a request path.
	 */
	final class ResolvedTarget {
		/**
		 * The constructor is package-private, so code outside this package gets instances through
		 * resolved(prefix, target).
		 */
		ResolvedTarget(String prefix, DataSourceTarget target) {
			this.prefix = prefix;
			this.target = target;
		}

		/**
		 * @return the path segment that named the target
		 */
		public String prefix() {
			return prefix;
		}

		public DataSourceTarget target() {
			return target;
		}

		@Override
		public String toString() {
			// The text is shown as prefix=target, for example "hr=" followed by the target's own
			// text.
			return prefix + "=" + target;
		}

		private final String prefix;
		private final DataSourceTarget target;
	}

	/**
	 * @return the settings of the target's pool
	 */
	Configuration conf();

	/**
	 * @return a connection for the target; the caller closes it
	 */
	Connection getConnection() throws SQLException;

	DataSourceIdentifier id();

	boolean isValid();

	Builder modify();

	/**
	 * @param prefix the first segment of a request path
	 * @return the target that the prefix names below this one (a container or service), or null
	 */
	ResolvedTarget resolve(String prefix);

	/**
	 * @return the prefix resolved to the target
	 */
	default ResolvedTarget resolved(String prefix, DataSourceTarget target) {
		// Implementations outside this package build a ResolvedTarget here, because its
		// constructor is package-private.
		return new ResolvedTarget(prefix, target);
	}
}
