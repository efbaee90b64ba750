package oracle.dbtools.url.mapping.db;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * A tenant mapping to one database URL mapping. A root mapping is the whole of its tenant (e.g.
 * mapped by host), not one below another mapping.
 */
public class DatabaseTenantMapping extends DatabaseTenantMappingBase {

	public DatabaseTenantMapping(Log log, DatabaseURLMapping mapping, boolean root) {
		super(log);
		this.mapping = mapping;
		this.root = root;
	}

	@Override
	public DatabaseURLMapping databaseMapping() {
		return mapping;
	}

	public boolean isRoot() {
		return root;
	}

	@Override
	public String toString() {
		return "DatabaseTenantMapping [mapping=" + mapping + "]";
	}

	protected final DatabaseURLMapping mapping;
	private final boolean root;
}
