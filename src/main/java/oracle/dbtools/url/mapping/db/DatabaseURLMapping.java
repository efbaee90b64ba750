/*
 * Adds a database target to URL mappings, and narrows modify and build so chained builder calls
 * keep the database type and can also set target and schema.
 */
package oracle.dbtools.url.mapping.db;

import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;

/**
 * A URL mapping to a database.
 */
public interface DatabaseURLMapping extends URLMapping {

	DataSourceTarget target();

	@Override
	Builder modify();

	interface Builder extends URLMapping.Builder {
		@Override
		Builder mapper(RequestMapper mapper);

		Builder schema(SchemaTarget schema);

		Builder target(DataSourceTarget target);

		@Override
		DatabaseURLMapping build();
	}
}
