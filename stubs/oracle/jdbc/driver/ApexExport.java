package oracle.jdbc.driver;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;

/**
 * Part of the stand-in for the database maker's server: the package APEX_EXPORT of its application
 * platform. An application is written as an install script from the stand-in's tables
 * APEX_APPLICATIONS and APEX_APPLICATION_PAGES (one file, or with p_split one file a component and
 * an install.sql); a workspace from APEX_WORKSPACES. The files come back as the collection
 * APEX_T_EXPORT_FILES of (name, contents).
 */
public final class ApexExport {

	private ApexExport() {
	}

	/** GET_APPLICATION(p_application_id, [p_type], p_split, p_with_date, ..., p_components). */
	public static void getApplication(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final Object id = call.arg(0, "p_application_id");
		final List<String[]> parts = new ArrayList<>();
		String name = null;
		Object workspaceId = null;
		try (PreparedStatement stmt = conn.prepareStatement(
				"SELECT APPLICATION_NAME, WORKSPACE_ID FROM PUBLIC.APEX_APPLICATIONS WHERE APPLICATION_ID = ?")) {
			stmt.setObject(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					name = rs.getString(1);
					workspaceId = rs.getObject(2);
				}
			}
		}
		if (name == null) {
			throw new SQLException("ORA-20001: Application " + id + " not found", "72000", 20001);
		}
		final List<String> components = components(call.arg(-1, "p_components"));
		final String header = header(call, "p_with_date");
		if (components.isEmpty()) {
			// The export holds only the application's id, name and workspace and its pages' ids
			// and names, unlike the platform's APEX_EXPORT, which writes every component of the
			// application.
			parts.add(new String[] { "set_environment", header + block("wwv_flow_imp.import_begin(p_default_workspace_id => "
					+ workspaceId + ", p_default_application_id => " + id + ")") });
			parts.add(new String[] { "create_application",
					block("wwv_flow_imp.create_flow(p_id => " + id + ", p_name => " + quote(name) + ")") });
		}
		try (PreparedStatement stmt = conn.prepareStatement("SELECT PAGE_ID, PAGE_NAME FROM PUBLIC.APEX_APPLICATION_PAGES"
				+ " WHERE APPLICATION_ID = ? ORDER BY PAGE_ID")) {
			stmt.setObject(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Only PAGE:n entries of p_components pick anything here. Other component
					// types the platform accepts are ignored, so a list without a page gives no
					// files but the install script.
					if (components.isEmpty() || components.contains("PAGE:" + rs.getInt(1))) {
						parts.add(new String[] { String.format("pages/page_%05d", rs.getInt(1)),
								block("wwv_flow_imp_page.create_page(p_id => " + rs.getInt(1) + ", p_name => "
										+ quote(rs.getString(2)) + ")") });
					}
				}
			}
		}
		if (components.isEmpty()) {
			parts.add(new String[] { "end_environment", block("wwv_flow_imp.import_end") });
		}
		final String file = "f" + id;
		final List<Object[]> files = new ArrayList<>();
		if (Boolean.TRUE.equals(flag(call.arg(-1, "p_split")))) {
			final StringBuilder install = new StringBuilder(header);
			for (String[] part : parts) {
				files.add(new Object[] { file + "/application/" + part[0] + ".sql", new SerialClob(
						("prompt --application/" + part[0] + "\n" + part[1]).toCharArray()) });
				install.append("@@application/").append(part[0]).append(".sql\n");
			}
			files.add(new Object[] { file + "/install.sql", new SerialClob(install.toString().toCharArray()) });
		} else {
			final StringBuilder all = new StringBuilder();
			for (String[] part : parts) {
				all.append("prompt --application/").append(part[0]).append('\n').append(part[1]);
			}
			files.add(new Object[] { file + ".sql", new SerialClob(all.toString().toCharArray()) });
		}
		call.result(new Files(files));
	}

	/** GET_WORKSPACE(p_workspace_id, ...): the workspace's definition. */
	public static void getWorkspace(PackageCall call) throws SQLException {
		final Object id = call.arg(0, "p_workspace_id");
		String name = null;
		try (PreparedStatement stmt = call.connection()
				.prepareStatement("SELECT WORKSPACE FROM PUBLIC.APEX_WORKSPACES WHERE WORKSPACE_ID = ?")) {
			stmt.setObject(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				if (rs.next()) {
					name = rs.getString(1);
				}
			}
		}
		if (name == null) {
			throw new SQLException("ORA-20001: Workspace " + id + " not found", "72000", 20001);
		}
		final String text = header(call, "p_with_date") + "prompt --workspace/" + name + "\n"
				+ block("wwv_flow_imp.create_workspace(p_id => " + id + ", p_name => " + quote(name) + ")");
		final List<Object[]> files = new ArrayList<>();
		files.add(new Object[] { "w" + id + ".sql", new SerialClob(text.toCharArray()) });
		call.result(new Files(files));
	}

	private static String header(PackageCall call, String withDate) throws SQLException {
		final StringBuilder ret = new StringBuilder("set define off verify off feedback off\n");
		if (Boolean.TRUE.equals(flag(call.arg(-1, withDate)))) {
			ret.append("-- Exported ").append(java.time.LocalDate.now()).append('\n');
		}
		return ret.toString();
	}

	private static Boolean flag(Object value) {
		return value == null ? null : value instanceof Boolean ? (Boolean) value : "Y".equals(value.toString()) || "TRUE".equalsIgnoreCase(value.toString());
	}

	private static List<String> components(Object value) throws SQLException {
		if (value instanceof Array) {
			value = ((Array) value).getArray();
		}
		if (value instanceof Object[]) {
			final List<String> ret = new ArrayList<>();
			for (Object o : (Object[]) value) {
				ret.add(String.valueOf(o).toUpperCase());
			}
			return ret;
		}
		return new ArrayList<>();
	}

	private static String block(String call) {
		return "begin\n" + call + ";\nend;\n/\n";
	}

	private static String quote(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	/** The collection APEX_T_EXPORT_FILES. */
	private static final class Files implements Array {
		private final Object[] elements;

		Files(List<Object[]> files) {
			elements = new Object[files.size()];
			for (int i = 0; i < elements.length; i++) {
				elements[i] = new File(files.get(i));
			}
		}

		@Override
		public String getBaseTypeName() {
			return "APEX_T_EXPORT_FILE";
		}

		@Override
		public int getBaseType() {
			return java.sql.Types.STRUCT;
		}

		@Override
		public Object getArray() {
			return elements.clone();
		}

		@Override
		public Object getArray(Map<String, Class<?>> map) {
			return getArray();
		}

		@Override
		public Object getArray(long index, int count) {
			return Arrays.copyOfRange(elements, (int) index - 1, (int) index - 1 + count);
		}

		@Override
		public Object getArray(long index, int count, Map<String, Class<?>> map) {
			return getArray(index, count);
		}

		@Override
		public ResultSet getResultSet() throws SQLException {
			// A result set of the elements is never given here, unlike a driver's java.sql.Array,
			// which returns one row per element with its index and value.
			throw new SQLException("Not supported by the stand-in");
		}

		@Override
		public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
			return getResultSet();
		}

		@Override
		public ResultSet getResultSet(long index, int count) throws SQLException {
			return getResultSet();
		}

		@Override
		public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
			return getResultSet();
		}

		@Override
		public void free() {
		}
	}

	/** An element of APEX_T_EXPORT_FILES: NAME, CONTENTS (a CLOB). */
	private static final class File implements Struct {
		private final Object[] attributes;

		File(Object[] attributes) {
			this.attributes = attributes;
		}

		@Override
		public String getSQLTypeName() {
			return "PUBLIC.APEX_T_EXPORT_FILE";
		}

		@Override
		public Object[] getAttributes() {
			return attributes.clone();
		}

		@Override
		public Object[] getAttributes(Map<String, Class<?>> map) {
			return getAttributes();
		}
	}


}
