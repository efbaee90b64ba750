package oracle.dbtools.jdbc.pools;

import java.time.Clock;
import java.util.Objects;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * Resolver of pools for requests. This will produce a pool based on the locator
 * that represents the requests. All the work is done in JDBCPoolCache
 * 
 */
class JDBCPoolResolver {
	@Override
	public String toString() {
		return "JDBCPoolResolver [locator=" + locator + "]";
	}

	Clock clock() {
		return pools.clock();
	}

	public Configuration conf() {
		return locator.conf();
	}

	/**
	 * Resolve a Pool from the locator using the pool cache.
	 */
	JDBCPool resolve() {
		// Every call goes through the pool cache, so the pool is looked up each time rather than
		// held by the resolver.
		return pools.pool(locator);
	}

	private final JDBCPoolCache pools;
	private final JDBCPoolLocator locator;

	public Builder modify() {
		return new Builder(this);
	}

	static JDBCPoolResolver of(JDBCPoolCache pools, JDBCPoolLocator locator) {
		return new JDBCPoolResolver(pools, locator);
	}

	static class Builder {
		/**
		 * The builder starts from the existing service, so build() with no service call returns
		 * the existing resolver.
		 */
		private Builder(JDBCPoolResolver existing) {
			this.existing = existing;
			this.service(existing.locator.id().service());
		}

		Builder service(String service) {
			this.service = service;
			return this;
		}

		JDBCPoolResolver build() {
			// When the service is unchanged the existing resolver is returned as is, so callers
			// may get back the same instance; a new locator is only wrapped when the service
			// differs.
			if (!Objects.equals(this.existing.id().service(), this.service)) {
				final JDBCServiceLocator locator = JDBCServiceLocator.of(this.existing.locator, this.service);
				return new JDBCPoolResolver(this.existing.pools, locator);
			} else {
				return this.existing;
			}
		}

		private String service;
		private final JDBCPoolResolver existing;
	}

	DataSourceIdentifier id() {
		return locator.id();
	}

	private JDBCPoolResolver(JDBCPoolCache pools, JDBCPoolLocator locator) {
		this.pools = pools;
		this.locator = locator;
	}
}
