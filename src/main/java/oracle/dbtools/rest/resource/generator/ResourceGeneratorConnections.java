package oracle.dbtools.rest.resource.generator;

import java.sql.Connection;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The database connection through which the resource generators of a request work: the
 * connection of the request's schema.
 */
@Provides
public class ResourceGeneratorConnections {

	/**
	 * Optional, so this can be built for a request without a connection; callers must then handle
	 * a null from getConnection.
	 */
	@Inject
	public ResourceGeneratorConnections(@Optional Connection conn) {
		this.conn = conn;
	}

	/**
	 * @return the connection, or null when the request has none
	 */
	public Connection getConnection() {
		return conn;
	}

	private final Connection conn;
}
