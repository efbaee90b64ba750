/*
 * Each public routine reads its arguments from a PackageCall and runs JDBC statements on the
 * caller's connection; the creating routines draw a new id from ORDS_METADATA.ORDS_ID_SEQ and
 * return it as the call's result. Before a module, template, handler or privilege is used, its id
 * is looked up in the matching USER_ORDS_* view, and a miss raises ORA-20049 with state 72000. The
 * role, module and pattern lists of a privilege may be a SQL array, a Java array, one value or
 * null; a role the schema lacks is created, and a module name that is not found fails.
 */
package oracle.jdbc.driver;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Part of the stand-in for the database maker's server: the routines of the package
 * ORDS_METADATA.ORDS_SERVICES that write the REST services of the calling schema (its modules,
 * templates, handlers, parameters and privileges) into the tables of {@code database.sql}.
 */
public final class OrdsServices {

	private OrdsServices() {
	}

	public static void createModule(PackageCall call) throws SQLException {
		final BigDecimal id = nextId(call);
		update(call, "INSERT INTO ORDS_METADATA.ORDS_MODULES (ID, SCHEMA_NAME, NAME, URI_PREFIX, STATUS, ITEMS_PER_PAGE) "
				+ "VALUES (?, ?, ?, ?, ?, ?)", id, schema(call), call.arg(0, "p_name"), call.arg(1, "p_uri_prefix"),
				call.arg(2, "p_status"), call.arg(3, "p_items_per_page"));
		call.result(id);
	}

	public static void setModuleOriginsAllowed(PackageCall call) throws SQLException {
		update(call, "UPDATE ORDS_METADATA.ORDS_MODULES SET ORIGINS_ALLOWED = ? WHERE ID = ?",
				call.arg(1, "p_origins_allowed"), module(call, call.arg(0, "p_module_id")));
	}

	public static void updateModule(PackageCall call) throws SQLException {
		update(call, "UPDATE ORDS_METADATA.ORDS_MODULES SET NAME = ?, URI_PREFIX = ?, STATUS = ?, ITEMS_PER_PAGE = ? "
				+ "WHERE ID = ?", call.arg(1, "p_name"), call.arg(2, "p_uri_prefix"), call.arg(3, "p_status"),
				call.arg(4, "p_items_per_page"), module(call, call.arg(0, "p_id")));
	}

	public static void deleteTemplates(PackageCall call) throws SQLException {
		update(call, "DELETE FROM ORDS_METADATA.ORDS_TEMPLATES WHERE MODULE_ID = ?",
				module(call, call.arg(0, "p_module_id")));
	}

	public static void deleteModule(PackageCall call) throws SQLException {
		update(call, "DELETE FROM ORDS_METADATA.ORDS_MODULES WHERE ID = ?", module(call, call.arg(0, "p_id")));
	}

	public static void addTemplate(PackageCall call) throws SQLException {
		final BigDecimal id = nextId(call);
		update(call, "INSERT INTO ORDS_METADATA.ORDS_TEMPLATES (ID, MODULE_ID, ETAG_QUERY, ETAG_TYPE, URI_TEMPLATE, "
				+ "PRIORITY) VALUES (?, ?, ?, ?, ?, ?)", id, module(call, call.arg(0, "p_module_id")),
				call.arg(1, "p_etag_query"), call.arg(2, "p_etag_type"), call.arg(3, "p_uri_template"),
				call.arg(4, "p_priority"));
		call.result(id);
	}

	public static void addHandler(PackageCall call) throws SQLException {
		final BigDecimal id = nextId(call);
		final Object template = call.arg(0, "p_template_id");
		owned(call, "SELECT 1 FROM ORDS_METADATA.USER_ORDS_TEMPLATES WHERE ID = ?", template);
		update(call, "INSERT INTO ORDS_METADATA.ORDS_HANDLERS (ID, TEMPLATE_ID, SOURCE_TYPE, SOURCE, METHOD, "
				+ "ITEMS_PER_PAGE, MIMES_ALLOWED) VALUES (?, ?, ?, ?, ?, ?, ?)", id, template,
				call.arg(1, "p_source_type"), text(call.arg(2, "p_source")), call.arg(3, "p_method"),
				call.arg(4, "p_items_per_page"), call.arg(5, "p_mimes_allowed"));
		call.result(id);
	}

	public static void addParameter(PackageCall call) throws SQLException {
		final BigDecimal id = nextId(call);
		final Object handler = call.arg(0, "p_handler_id");
		owned(call, "SELECT 1 FROM ORDS_METADATA.USER_ORDS_HANDLERS WHERE ID = ?", handler);
		update(call, "INSERT INTO ORDS_METADATA.ORDS_PARAMETERS (ID, HANDLER_ID, SOURCE_TYPE, PARAM_TYPE, NAME, "
				+ "BIND_VARIABLE_NAME, ACCESS_METHOD) VALUES (?, ?, ?, ?, ?, ?, ?)", id, handler,
				call.arg(1, "p_source_type"), call.arg(2, "p_param_type"), call.arg(3, "p_name"),
				call.arg(4, "p_bind_variable_name"), call.arg(5, "p_access_method"));
		call.result(id);
	}

	public static void createPrivilege(PackageCall call) throws SQLException {
		final BigDecimal id = nextId(call);
		update(call, "INSERT INTO ORDS_METADATA.ORDS_PRIVILEGES (ID, SCHEMA_NAME, NAME, LABEL, DESCRIPTION) "
				+ "VALUES (?, ?, ?, ?, ?)", id, schema(call), call.arg(0, "p_name"), call.arg(1, "p_label"),
				call.arg(2, "p_description"));
		privilegeLists(call, id, 3);
		call.result(id);
	}

	public static void updatePrivilege(PackageCall call) throws SQLException {
		final Object id = call.arg(0, "p_id");
		owned(call, "SELECT 1 FROM ORDS_METADATA.USER_ORDS_PRIVILEGES WHERE ID = ?", id);
		update(call, "UPDATE ORDS_METADATA.ORDS_PRIVILEGES SET NAME = ?, LABEL = ?, DESCRIPTION = ? WHERE ID = ?",
				call.arg(1, "p_name"), call.arg(2, "p_label"), call.arg(3, "p_description"), id);
		for (String table : new String[] { "ORDS_PRIVILEGE_ROLES", "ORDS_PRIVILEGE_MODULES", "ORDS_PRIVILEGE_MAPPINGS" }) {
			update(call, "DELETE FROM ORDS_METADATA." + table + " WHERE PRIVILEGE_ID = ?", id);
		}
		privilegeLists(call, id, 4);
	}

	public static void deletePrivilege(PackageCall call) throws SQLException {
		final Object id = call.arg(0, "p_id");
		owned(call, "SELECT 1 FROM ORDS_METADATA.USER_ORDS_PRIVILEGES WHERE ID = ?", id);
		update(call, "DELETE FROM ORDS_METADATA.ORDS_PRIVILEGES WHERE ID = ?", id);
	}

	/**
	 * The privilege's roles (made for the schema where missing), modules (by name) and patterns:
	 * the arguments from the position given on.
	 */
	private static void privilegeLists(PackageCall call, Object id, int first) throws SQLException {
		for (Object role : list(call.arg(first, "p_roles"))) {
			Object roleId = value(call, "SELECT ID FROM ORDS_METADATA.USER_ORDS_ROLES WHERE NAME = ?", role);
			if (roleId == null) {
				roleId = nextId(call);
				update(call, "INSERT INTO ORDS_METADATA.ORDS_ROLES (ID, SCHEMA_NAME, NAME) VALUES (?, ?, ?)", roleId,
						schema(call), role);
			}
			update(call, "INSERT INTO ORDS_METADATA.ORDS_PRIVILEGE_ROLES (PRIVILEGE_ID, ROLE_ID) VALUES (?, ?)", id,
					roleId);
		}
		for (Object module : list(call.arg(first + 1, "p_modules"))) {
			final Object moduleId = value(call, "SELECT ID FROM ORDS_METADATA.USER_ORDS_MODULES WHERE NAME = ?", module);
			if (moduleId == null) {
				throw new SQLException("ORA-20049: module not found: " + module, "72000", 20049);
			}
			update(call, "INSERT INTO ORDS_METADATA.ORDS_PRIVILEGE_MODULES (PRIVILEGE_ID, MODULE_ID) VALUES (?, ?)", id,
					moduleId);
		}
		for (Object pattern : list(call.arg(first + 2, "p_patterns"))) {
			update(call, "INSERT INTO ORDS_METADATA.ORDS_PRIVILEGE_MAPPINGS (ID, PRIVILEGE_ID, PATTERN) VALUES (?, ?, ?)",
					nextId(call), id, pattern);
		}
	}

	private static Object[] list(Object array) throws SQLException {
		if (array instanceof java.sql.Array) {
			return (Object[]) ((java.sql.Array) array).getArray();
		}
		return array instanceof Object[] ? (Object[]) array : array == null ? new Object[0] : new Object[] { array };
	}

	/**
	 * @return the module's id, when the calling schema owns it
	 */
	private static Object module(PackageCall call, Object id) throws SQLException {
		owned(call, "SELECT 1 FROM ORDS_METADATA.USER_ORDS_MODULES WHERE ID = ?", id);
		return id;
	}

	private static void owned(PackageCall call, String query, Object id) throws SQLException {
		if (value(call, query, id) == null) {
			throw new SQLException("ORA-20049: no such object of the schema: " + id, "72000", 20049);
		}
	}

	private static String schema(PackageCall call) throws SQLException {
		return call.connection().getSchema();
	}

	private static BigDecimal nextId(PackageCall call) throws SQLException {
		return (BigDecimal) value(call, "SELECT CAST(NEXT VALUE FOR ORDS_METADATA.ORDS_ID_SEQ AS NUMBER) FROM DUAL");
	}

	private static String text(Object source) throws SQLException {
		if (!(source instanceof Reader)) {
			return source == null ? null : source.toString();
		}
		final StringBuilder text = new StringBuilder();
		final char[] buffer = new char[4096];
		try (Reader in = (Reader) source) {
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				text.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new SQLException(e);
		}
		return text.toString();
	}

	private static Object value(PackageCall call, String query, Object... values) throws SQLException {
		try (PreparedStatement stmt = prepare(call.connection(), query, values); ResultSet rs = stmt.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	private static void update(PackageCall call, String sql, Object... values) throws SQLException {
		try (PreparedStatement stmt = prepare(call.connection(), sql, values)) {
			stmt.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object... values) throws SQLException {
		final PreparedStatement stmt = conn.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			stmt.setObject(i + 1, values[i]);
		}
		return stmt;
	}
}
