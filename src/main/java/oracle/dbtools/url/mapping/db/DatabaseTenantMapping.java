package oracle.dbtools.url.mapping.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A tenant mapping to one database URL mapping. A root mapping is the whole of its tenant (e.g.
 * mapped by host), not one below another mapping: the first path segment below it may name a
 * container or service of its database ({@link DataSourceTarget#resolve(String)}), else a schema
 * enabled for REST, which is then mapped below it.
 */
public class DatabaseTenantMapping extends DatabaseTenantMappingBase {

	/**
	 * root is true for the tenant's own mapping. Mappings made by load pass false, so they never
	 * load further children.
	 */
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

	/**
	 * @return a mapping below this root mapping, with the prefix moved into its base path, of the
	 *         container, service or enabled schema that the prefix names; none when it names none
	 */
	@Override
	protected Optional<DatabaseTenantMapping> load(String prefix) {
		final DataSourceTarget target = target();
		// Only a root mapping whose target is not yet bound to a schema looks up children. A child
		// or a schema-bound target maps nothing below itself.
		if (!root || prefix == null || target == null || target.id().schema() != null) {
			return Optional.empty();
		}
		DataSourceTarget named;
		try {
			final DataSourceTarget.ResolvedTarget resolved = target.resolve(prefix);
			// A container or service name wins; the schema lookup runs only when the prefix names
			// neither.
			named = resolved != null ? resolved.target() : enabledSchema(target, prefix);
		} catch (RuntimeException e) {
			// A failed lookup counts as naming nothing, so the request falls back to this
			// mapping's own database.
			log.fine(e);
			named = null;
		}
		if (named == null) {
			return Optional.empty();
		}
		final DatabaseURLMapping child = mapping.modify().mapper(mapping.mapper().modify().compose(prefix).build())
				.target(named).build();
		return Optional.of(new DatabaseTenantMapping(log, child, false));
	}

	/**
	 * @return the target of the schema of that name that is enabled for REST, null for none
	 */
	private DataSourceTarget enabledSchema(DataSourceTarget target, String prefix) {
		// The lookup uses a connection of the root target, not of the schema; try-with-resources
		// closes it with the statement.
		try (Connection conn = target.getConnection(); PreparedStatement stmt = conn.prepareStatement(ENABLED_SCHEMA)) {
			stmt.setString(1, prefix);
			try (ResultSet rs = stmt.executeQuery()) {
				// The query upper-cases the prefix, so hr and HR both find schema HR; the schema
				// name is taken from the row, not from the prefix.
				return rs.next() ? target.modify().schema(rs.getString(1)).schemaType(SchemaType.ORDS).build() : null;
			}
		} catch (SQLException e) {
			log.fine(e);
			return null;
		}
	}

	private static final String ENABLED_SCHEMA = "select parsing_schema from ords_metadata.ords_schemas"
			+ " where parsing_schema = upper(?) and status = 'ENABLED'";

	protected final DatabaseURLMapping mapping;
	private final boolean root;
}
