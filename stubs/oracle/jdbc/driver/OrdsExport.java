/*
 * Builds a PL/SQL block as one string that defines again the calling schema's REST services;
 * exportSchema and exportModule turn their flag arguments into booleans (TRUE or a non-zero
 * number) and pass them to export, where a null module name makes the `? IS NULL` test match every
 * module. export walks modules, then each one's templates, handlers and parameters through nested
 * queries, each ordered by name, pattern or method, and each child statement repeats its parents'
 * module name, pattern and method. Privileges follow in DECLARE blocks that fill OWA.VC_ARR lists,
 * and a COMMIT closes the block; strings are quoted with doubled apostrophes, and nulls become
 * NULL.
 */
package oracle.jdbc.driver;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the database maker's server: the package ORDS_METADATA.ORDS_EXPORT.
 * EXPORT_SCHEMA and EXPORT_MODULE return the PL/SQL block that defines again the REST services of
 * the calling schema (all its modules, or the one named) from the tables of {@code database.sql}:
 * ORDS.ENABLE_SCHEMA (when asked, from the schema's row of ORDS_SCHEMAS), ORDS.DEFINE_MODULE,
 * DEFINE_TEMPLATE, DEFINE_HANDLER, DEFINE_PARAMETER and, when asked, DEFINE_PRIVILEGE with its
 * roles, modules and patterns.
 */
public final class OrdsExport {

	private OrdsExport() {
	}

	public static void exportSchema(PackageCall call) throws SQLException {
		call.result(export(call.connection(), null, flag(call.arg(0, "p_include_enable_schema")),
				flag(call.arg(1, "p_include_privs"))));
	}

	public static void exportModule(PackageCall call) throws SQLException {
		call.result(export(call.connection(), (String) call.arg(0, "p_module_name"),
				flag(call.arg(1, "p_include_enable_schema")), flag(call.arg(2, "p_include_privs"))));
	}

	private static boolean flag(Object value) {
		return Boolean.TRUE.equals(value) || (value instanceof Number && ((Number) value).intValue() != 0);
	}

	private static String export(Connection conn, String module, boolean enable, boolean privs) throws SQLException {
		final StringBuilder out = new StringBuilder("BEGIN\n");
		final String schema = conn.getSchema();
		if (enable) {
			// the schema's row: a request path /<schema>/ maps to the schema of that name
			for (String[] row : rows(conn, "SELECT STATUS FROM ORDS_METADATA.ORDS_SCHEMAS WHERE PARSING_SCHEMA = ?", schema)) {
				out.append("  ORDS.ENABLE_SCHEMA(p_enabled => ").append("ENABLED".equals(row[0]) ? "TRUE" : "FALSE")
						.append(", p_schema => ").append(text(schema))
						.append(", p_url_mapping_type => 'BASE_PATH', p_url_mapping_pattern => ")
						.append(text(schema.toLowerCase())).append(", p_auto_rest_auth => FALSE);\n");
			}
		}
		for (String[] m : rows(conn, "SELECT ID, NAME, URI_PREFIX, ITEMS_PER_PAGE, STATUS, COMMENTS FROM"
				+ " ORDS_METADATA.USER_ORDS_MODULES WHERE ? IS NULL OR NAME = ? ORDER BY NAME", module, module)) {
			out.append("\n  ORDS.DEFINE_MODULE(p_module_name => ").append(text(m[1])).append(", p_base_path => ")
					.append(text(m[2])).append(", p_items_per_page => ").append(number(m[3])).append(", p_status => ")
					.append(text(m[4])).append(", p_comments => ").append(text(m[5])).append(");\n");
			for (String[] t : rows(conn, "SELECT ID, URI_TEMPLATE, PRIORITY, ETAG_TYPE, ETAG_QUERY, COMMENTS FROM"
					+ " ORDS_METADATA.USER_ORDS_TEMPLATES WHERE MODULE_ID = ? ORDER BY URI_TEMPLATE", m[0])) {
				out.append("  ORDS.DEFINE_TEMPLATE(p_module_name => ").append(text(m[1])).append(", p_pattern => ")
						.append(text(t[1])).append(", p_priority => ").append(number(t[2])).append(", p_etag_type => ")
						.append(text(t[3])).append(", p_etag_query => ").append(text(t[4])).append(", p_comments => ")
						.append(text(t[5])).append(");\n");
				for (String[] h : rows(conn, "SELECT ID, METHOD, SOURCE_TYPE, ITEMS_PER_PAGE, MIMES_ALLOWED, COMMENTS,"
						+ " SOURCE FROM ORDS_METADATA.USER_ORDS_HANDLERS WHERE TEMPLATE_ID = ? ORDER BY METHOD", t[0])) {
					out.append("  ORDS.DEFINE_HANDLER(p_module_name => ").append(text(m[1])).append(", p_pattern => ")
							.append(text(t[1])).append(", p_method => ").append(text(h[1])).append(", p_source_type => ")
							.append(text(h[2])).append(", p_items_per_page => ").append(number(h[3]))
							.append(", p_mimes_allowed => ").append(text(h[4])).append(", p_comments => ")
							.append(text(h[5])).append(", p_source => ").append(text(h[6])).append(");\n");
					for (String[] p : rows(conn, "SELECT NAME, BIND_VARIABLE_NAME, SOURCE_TYPE, PARAM_TYPE, ACCESS_METHOD,"
							+ " COMMENTS FROM ORDS_METADATA.USER_ORDS_PARAMETERS WHERE HANDLER_ID = ? ORDER BY NAME", h[0])) {
						out.append("  ORDS.DEFINE_PARAMETER(p_module_name => ").append(text(m[1])).append(", p_pattern => ")
								.append(text(t[1])).append(", p_method => ").append(text(h[1])).append(", p_name => ")
								.append(text(p[0])).append(", p_bind_variable_name => ").append(text(p[1]))
								.append(", p_source_type => ").append(text(p[2])).append(", p_param_type => ")
								.append(text(p[3])).append(", p_access_method => ").append(text(p[4]))
								.append(", p_comments => ").append(text(p[5])).append(");\n");
					}
				}
			}
		}
		if (privs) {
			for (String[] p : rows(conn, "SELECT NAME, LABEL, DESCRIPTION, ID FROM ORDS_METADATA.USER_ORDS_PRIVILEGES"
					+ " ORDER BY NAME")) {
				out.append("\n  DECLARE\n    l_roles OWA.VC_ARR;\n    l_modules OWA.VC_ARR;\n    l_patterns OWA.VC_ARR;\n  BEGIN\n");
				list(out, "l_roles", rows(conn, "SELECT ROLE_NAME FROM ORDS_METADATA.USER_ORDS_PRIVILEGE_ROLES"
						+ " WHERE PRIVILEGE_ID = ? ORDER BY ROLE_NAME", p[3]));
				list(out, "l_modules", rows(conn, "SELECT MODULE_NAME FROM ORDS_METADATA.USER_ORDS_PRIVILEGE_MODULES"
						+ " WHERE PRIVILEGE_ID = ? ORDER BY MODULE_NAME", p[3]));
				list(out, "l_patterns", rows(conn, "SELECT PATTERN FROM ORDS_METADATA.USER_ORDS_PRIVILEGE_MAPPINGS"
						+ " WHERE PRIVILEGE_ID = ? ORDER BY PATTERN", p[3]));
				out.append("    ORDS.DEFINE_PRIVILEGE(p_privilege_name => ").append(text(p[0]))
						.append(", p_roles => l_roles, p_patterns => l_patterns, p_modules => l_modules, p_label => ")
						.append(text(p[1])).append(", p_description => ").append(text(p[2])).append(");\n  END;\n");
			}
		}
		return out.append("\n  COMMIT;\nEND;").toString();
	}

	private static void list(StringBuilder out, String name, List<String[]> rows) {
		for (int i = 0; i < rows.size(); i++) {
			out.append("    ").append(name).append('(').append(i + 1).append(") := ").append(text(rows.get(i)[0])).append(";\n");
		}
	}

	private static String text(String value) {
		return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
	}

	private static String number(String value) {
		return value == null ? "NULL" : value;
	}

	private static List<String[]> rows(Connection conn, String sql, Object... params) throws SQLException {
		final List<String[]> rows = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				final int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					final String[] row = new String[n];
					for (int i = 0; i < n; i++) {
						final Object value = rs.getObject(i + 1);
						row[i] = value instanceof Clob ? ((Clob) value).getSubString(1, (int) ((Clob) value).length())
								: value == null ? null : value.toString();
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
