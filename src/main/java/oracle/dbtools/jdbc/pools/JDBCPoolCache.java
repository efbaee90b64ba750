package oracle.dbtools.jdbc.pools;

import java.io.FileNotFoundException;
import java.nio.file.NoSuchFileException;
import java.time.Clock;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.DatabasePool;
import oracle.dbtools.common.config.db.DatabasePools;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.MaybeValidCache;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The pools made so far, by identifier, valid or not. A pool whose settings file is missing is
 * "not present"; an invalid pool is made again after {@code db.invalidPoolTimeout}.
 */
@Provides
@ApplicationScoped
public class JDBCPoolCache implements DatabasePools {

	@Inject
	JDBCPoolCache(Clock clock, @Named("db.invalidPoolTimeout") @Optional TimeDuration retry) {
		this.clock = clock;
		// A missing settings file (either exception) marks the pool as not present rather than
		// invalid.
		this.pools = MaybeValidCache.builder(clock).notPresentIndicatedBy(NoSuchFileException.class,
				FileNotFoundException.class).retryAfter(retry).build();
	}

	/**
	 * @return the pool of the locator, made when first asked for
	 * @throws RuntimeException the error that made the pool invalid
	 */
	JDBCPool pool(JDBCPoolLocator locator) {
		final MaybeValid<JDBCPool> pool = poolValidity(locator);
		if (pool.isValid()) {
			return pool.get();
		}
		final Throwable error = pool.error();
		// Checked errors are wrapped so callers always get an unchecked exception; runtime errors
		// are rethrown as they were.
		throw error instanceof RuntimeException ? (RuntimeException) error : new IllegalStateException(error);
	}

	MaybeValid<JDBCPool> poolValidity(JDBCPoolLocator locator) {
		// Keyed only by the locator's id, so two locators with equal ids share one cache entry.
		return pools.get(locator.id(), () -> locator.poolFilter().filter(new JDBCPool(locator)));
	}

	Clock clock() {
		return clock;
	}

	/**
	 * @return the pools made so far
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Set<Map.Entry<DataSourceIdentifier, MaybeValid<DatabasePool>>> cached() {
		// The raw cast views the JDBCPool values as DatabasePool, which JDBCPool implements.
		return (Set) pools.cached();
	}

	private final Clock clock;
	private final MaybeValidCache<DataSourceIdentifier, JDBCPool> pools;
}
