package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.h2.tools.SimpleResultSet;

/**
 * Part of the stand-in for the database side of the program's design model: the package
 * OSDDM_DBMS_MD_DDL, whose table functions give the DDL of a schema's objects as rows (SCHEMA, NAME,
 * TYPE, PSCHEMA, PNAME, DDL), each DDL ending in ';'. Made H2 aliases by {@code database.sql} and
 * reached through {@link TableFunction}. The stand-in's objects are tables (with their indexes and
 * comments), views and sequences; the DDL is that of {@link DbmsMetadata}. The flags are 'true' or
 * 'false', absent ones true: {@code ftables}, {@code fviews}, {@code fseq}, {@code findexes} and
 * {@code fcomments} choose the objects, {@code fschema} 'false' leaves the owner out of the DDL; the
 * others name kinds of objects the stand-in has none of.
 */
public final class OsddmDbmsMdDdl {

	private OsddmDbmsMdDdl() {
	}

	/**
	 * @return The DDL of the schema's objects
	 */
	public static ResultSet getMdSchemaDdl(Connection conn, String schema, String ftables, String fviews, String findexes,
			String ftriggers, String fconstraints, String fmviews, String fmvlog, String ftypes, String fseq, String fsyn,
			String fpsyn, String fpack, String fproc, String ffunc, String fclust, String fdim, String fobj_grants,
			String fpartitions, String fcomments, String fstorage, String fbytesize, String fschema, String all_dependent)
			throws SQLException {
		final SimpleResultSet rs = result();
		if (listing(conn)) {
			return rs;
		}
		final List<String> kinds = new ArrayList<>();
		if (on(ftables)) {
			kinds.add("TABLE");
		}
		if (on(fviews)) {
			kinds.add("VIEW");
		}
		if (on(fseq)) {
			kinds.add("SEQUENCE");
		}
		for (String[] object : objects(conn, schema, null, kinds)) {
			add(rs, conn, schema, object[0], object[1], on(findexes), on(fcomments), on(fschema));
		}
		return rs;
	}

	/**
	 * @return The DDL of the tables and views named (all of the schema's when neither list is given)
	 */
	public static ResultSet getMdTablesViewsDdl(Connection conn, String inschema, String[] tables, String[] tviews,
			String fstorage, String fpartitions, String fcomments, String ftriggers, String ftypes, String fobj_grants,
			String fbytesize, String findexes, String fconstraints, String fschema, String fviews) throws SQLException {
		final SimpleResultSet rs = result();
		if (listing(conn)) {
			return rs;
		}
		final boolean all = tables == null && tviews == null;
		final List<String[]> objects = new ArrayList<>();
		if (all || tables != null) {
			objects.addAll(objects(conn, inschema, tables == null ? null : Arrays.asList(tables), List.of("TABLE")));
		}
		if ((all && on(fviews)) || tviews != null) {
			objects.addAll(objects(conn, inschema, tviews == null ? null : Arrays.asList(tviews), List.of("VIEW")));
		}
		for (String[] object : objects) {
			add(rs, conn, inschema, object[0], object[1], on(findexes), on(fcomments), on(fschema));
		}
		return rs;
	}

	/**
	 * @return The DDL of one object (with a table's indexes and comments)
	 */
	public static ResultSet getMdObjectDdl(Connection conn, String oschema, String oname, String otype, String fstorage,
			String fpartitions, String fcomments, String ftriggers, String fobj_grants, String fpsyn, String fsyn,
			String fbytesize, String findexes, String fconstraints, String fschema) throws SQLException {
		final SimpleResultSet rs = result();
		if (listing(conn)) {
			return rs;
		}
		final String type = otype == null ? null : otype.toUpperCase(Locale.ROOT);
		if (objects(conn, oschema, List.of(oname), List.of(type)).isEmpty()) {
			throw new SQLException(String.format("ORA-31603: object \"%s\" of type %s not found in schema \"%s\"", oname,
					type, oschema), "99999", 31603);
		}
		add(rs, conn, oschema, type, oname, on(findexes), on(fcomments), on(fschema));
		return rs;
	}

	private static SimpleResultSet result() {
		final SimpleResultSet rs = new SimpleResultSet();
		for (String column : new String[] { "SCHEMA", "NAME", "TYPE", "PSCHEMA", "PNAME" }) {
			rs.addColumn(column, Types.VARCHAR, 128, 0);
		}
		rs.addColumn("DDL", Types.CLOB, 0, 0);
		return rs;
	}

	/** @return Whether H2 only asks for the columns */
	private static boolean listing(Connection conn) throws SQLException {
		return "jdbc:columnlist:connection".equals(conn.getMetaData().getURL());
	}

	private static boolean on(String flag) {
		return flag == null || "true".equalsIgnoreCase(flag.trim());
	}

	/** @return Type and name of the schema's objects of the kinds, those named or all */
	private static List<String[]> objects(Connection conn, String owner, List<String> names, List<String> kinds)
			throws SQLException {
		final List<String[]> objects = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement("SELECT OBJECT_TYPE, OBJECT_NAME FROM ALL_OBJECTS"
				+ " WHERE OWNER = ? AND GENERATED = 'N' ORDER BY OBJECT_TYPE, OBJECT_NAME")) {
			stmt.setString(1, owner);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					if (kinds.contains(rs.getString(1)) && (names == null || names.contains(rs.getString(2)))) {
						objects.add(new String[] { rs.getString(1), rs.getString(2) });
					}
				}
			}
		}
		return objects;
	}

	private static void add(SimpleResultSet rs, Connection conn, String owner, String type, String name, boolean indexes,
			boolean comments, boolean withSchema) throws SQLException {
		rs.addRow(owner, name, type, null, null, ddl(DbmsMetadata.getDdl(conn, type, name, owner), owner, withSchema));
		if (!"TABLE".equals(type)) {
			return;
		}
		if (indexes) {
			for (String index : strings(conn, "SELECT INDEX_NAME FROM ALL_INDEXES WHERE TABLE_OWNER = ? AND TABLE_NAME = ?"
					+ " AND GENERATED = 'N' ORDER BY INDEX_NAME", owner, name)) {
				rs.addRow(owner, index, "INDEX", owner, name,
						ddl(DbmsMetadata.getDdl(conn, "INDEX", index, owner), owner, withSchema));
			}
		}
		if (comments) {
			final String target = withSchema ? "\"" + owner + "\".\"" + name + "\"" : "\"" + name + "\"";
			for (String remark : strings(conn, "SELECT REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?"
					+ " AND TABLE_NAME = ? AND REMARKS IS NOT NULL", owner, name)) {
				rs.addRow(owner, null, "COMMENT", owner, name, "COMMENT ON TABLE " + target + " IS " + literal(remark) + ";");
			}
			try (PreparedStatement stmt = conn.prepareStatement("SELECT COLUMN_NAME, REMARKS FROM INFORMATION_SCHEMA.COLUMNS"
					+ " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND REMARKS IS NOT NULL ORDER BY ORDINAL_POSITION")) {
				stmt.setString(1, owner);
				stmt.setString(2, name);
				try (ResultSet cols = stmt.executeQuery()) {
					while (cols.next()) {
						rs.addRow(owner, null, "COMMENT", owner, name, "COMMENT ON COLUMN " + target + ".\"" + cols.getString(1)
								+ "\" IS " + literal(cols.getString(2)) + ";");
					}
				}
			}
		}
	}

	private static String ddl(String ddl, String owner, boolean withSchema) {
		return (withSchema ? ddl : ddl.replace("\"" + owner + "\".", "")) + ";";
	}

	private static String literal(String text) {
		return "'" + text.replace("'", "''") + "'";
	}

	private static List<String> strings(Connection conn, String sql, String... params) throws SQLException {
		final List<String> values = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getString(1));
				}
			}
		}
		return values;
	}
}
