package oracle.dbtools.url.mapping.db.targets;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * Looks up the schema metadata of a data source.
 */
public interface SchemaTargets {
	/**
	 * @return the schema target, null when the schema has no metadata
	 */
	SchemaTarget schemaTarget(DataSourceIdentifier id);
}
