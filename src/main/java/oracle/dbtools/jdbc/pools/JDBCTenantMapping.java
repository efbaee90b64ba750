/*
 * A database tenant mapping that also carries an optional tenant identifier; toString shows the
 * wrapped URL mapping and, once a target exists, its id.
 */
package oracle.dbtools.jdbc.pools;

import java.util.Optional;

import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMapping;

public class JDBCTenantMapping extends DatabaseTenantMapping implements TenantMapping {

	private final Optional<TenantIdentifier> tenant;


	JDBCTenantMapping(Log log, TenantIdentifier tenant, JDBCPoolURLMapping mapping, boolean root) {
		super(log, mapping, root);
		// A null tenant is stored as an empty Optional, so tenant() never returns null.
		this.tenant = Optional.ofNullable(tenant);
	}

	public Optional<TenantIdentifier> tenant() { return tenant; }
	
	@Override
	public String toString() {
		if (mapping == null)
			return "JDBCTenantMapping";
		
		if (target() == null)
			return mapping.toString();
		
		return mapping.toString() + " -> " + target().id();
	}
}
