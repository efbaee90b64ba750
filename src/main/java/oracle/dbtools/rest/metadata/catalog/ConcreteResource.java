package oracle.dbtools.rest.metadata.catalog;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

/**
 * The service a catalog row (its {@code base_path} and {@code pattern}) describes: the path of its
 * route, relative to the schema's root.
 */
class ConcreteResource implements JDBCItemResource.ItemFilter {

	ConcreteResource(ResourceModulePatterns routes) {
		this.routes = routes;
	}

	@Override
	public String concrete(ResultSet row) throws SQLException {
		// Leading slashes are stripped so each row's path stays relative, like the other catalog
		// links.
		return routes.servicePattern(row.getString("base_path"), row.getString("pattern")).toString()
				.replaceFirst("^/+", "");
	}

	private final ResourceModulePatterns routes;
}
