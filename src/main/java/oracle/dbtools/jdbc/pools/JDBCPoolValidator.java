/*
 * Checks configured pools at startup. When checking is enabled, it walks every locator from every
 * enumerator and asks the pool cache for that pool's validity. It then logs each pool as valid,
 * missing, invalid or a template at the matching level. Missing and invalid pools are only logged
 * and do not stop startup. If the enumerators yield no locators, an info message says no pools are
 * configured; shutdown does nothing.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Arrays;

import javax.inject.Inject;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.functions.MaybeValid;
import oracle.dbtools.common.functions.Validity;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A validator of pools during start.
 * 
 */
@Provides
@Priority(2147483644)
public class JDBCPoolValidator implements Lifecycle {
	@Inject
	JDBCPoolValidator(Log log, JDBCPoolCache poolCache, Iterable<JDBCPoolEnumerator> poolEnumerators,
			ConfigurationContext conf) {
		// Checking is enabled only for non-legacy configuration that has a configuration folder.
		this(log, poolCache, poolEnumerators, !conf.isLegacy() && conf.folder() != null);
	}

	JDBCPoolValidator(Log log, JDBCPoolCache poolCache, JDBCPoolEnumerator poolEnumerator, boolean check) {
		// Wraps a single enumerator in a one-element list.
		this(log, poolCache, Arrays.asList(poolEnumerator), check);
	}

	JDBCPoolValidator(Log log, JDBCPoolCache poolCache, Iterable<JDBCPoolEnumerator> poolEnumerators, boolean check) {
		this.log = log;
		this.poolCache = poolCache;
		this.poolEnumerators = poolEnumerators;
		this.check = check;
	}

	public void startup() {
		if (this.check) {
			boolean configured = false;
			for (JDBCPoolEnumerator enumerator : this.poolEnumerators) {
				for (JDBCPoolLocator locator : enumerator.poolLocators()) {
					// Any locator at all sets configured, so the final info message appears only
					// when every enumerator yields no locators, whatever their validity.
					configured = true;
					final DataSourceIdentifier id = locator.id();
					final MaybeValid<JDBCPool> pool = this.poolCache.poolValidity(locator);
					// A null result from the cache is reported as an invalid pool and skipped.
					if (pool == null) {
						this.log.warning("The pool named:" + id + " is invalid and will be ignored");
						continue;
					}
					final Validity status = pool.validity();
					switch (status) {
					case NOT_PRESENT:
						this.log.warning("The pool named: " + id + " is missing and will be ignored: "
								+ pool.error().getMessage());
						this.log.fine(pool.error());
						break;
					case INVALID:
						// An error that is a ConnectionPoolException carrying
						// CONFIGURATION_IS_TEMPLATE marks a template pool, which is logged at fine
						// level instead of as a warning.
						final boolean isTemplatePool = isTemplatePool(pool.error());
						if (isTemplatePool) {
							this.log.fine("The pool named: " + id + " is a template pool");
							configured = true;
						} else {
							this.log.warning("The pool named: " + id + " is invalid and will be ignored: "
									+ pool.error().getMessage());
							this.log.fine(pool.error());
							
						}
						break;
					case VALID:
						this.log.fine("The pool named: " + id + " is valid");
						configured = true;
						break;
					default:
						break;
					}
				}
			}
			if (!configured) {
				// If we have any invalid entries they should be logged above
				this.log.info("No pools configured yet");
			}

		}
	}

	private boolean isTemplatePool(Throwable error) {
		return (error instanceof ConnectionPoolException && ((ConnectionPoolException)error).error() == ServiceUnavailableError.CONFIGURATION_IS_TEMPLATE);
	}

	public void shutdown() {

	}

	private final boolean check;
	private final Log log;
	private final JDBCPoolCache poolCache;
	private final Iterable<JDBCPoolEnumerator> poolEnumerators;
}
