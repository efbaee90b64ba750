/*
 * Bundles the log, the request mappers and the authenticated-schema registry into one injectable
 * object, so a class building database URL mappings needs only one constructor argument.
 */
package oracle.dbtools.url.mapping.db;

import javax.inject.Inject;

import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.RequestMappers;

/**
 * What database URL mappings need.
 */
@Provides
public class DatabaseURLMappingDependencies {

	@Inject
	public DatabaseURLMappingDependencies(Log log, RequestMappers requestMappers,
			JDBCAuthenticatedSchemas authenticatedSchemas) {
		this.log = log;
		this.requestMappers = requestMappers;
		this.authenticatedSchemas = authenticatedSchemas;
	}

	/**
	 * The fields are public and final, so callers read them directly and each is set once.
	 */
	public final Log log;
	public final RequestMappers requestMappers;
	public final JDBCAuthenticatedSchemas authenticatedSchemas;
}
