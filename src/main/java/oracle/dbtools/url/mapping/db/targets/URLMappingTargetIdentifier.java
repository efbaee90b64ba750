package oracle.dbtools.url.mapping.db.targets;

import oracle.dbtools.common.config.db.DataSourceIdentifier;

/**
 * Names the database pool that a request was mapped to; its text is the key of that pool.
 */
public final class URLMappingTargetIdentifier {

	public URLMappingTargetIdentifier(DataSourceIdentifier id) {
		this.id = id;
	}

	/**
	 * @return the identifier of the pool, without the schema that the request targets
	 */
	public DataSourceIdentifier poolIdentifier() {
		return id.poolIdentifier();
	}

	@Override
	public String toString() {
		// Drops the schema, so requests for different schemas of one pool give the same text.
		return poolIdentifier().toString();
	}

	private final DataSourceIdentifier id;
}
