package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Part of the stand-in for the database maker's server: the package DBMS_METADATA. GET_DDL writes
 * the DDL of a table (columns, primary key, unique and foreign keys), a view, a sequence or an index
 * from the stand-in's dictionary views, made an H2 function by {@code database.sql}. GET_SXML writes
 * the structure document (SXML) of a table or a view, and SXML_TO_DDL turns such a document back
 * into its CREATE statement, SXML_ALTER_DDL the ALTER statements between the SXML of two versions
 * of a table, and GET_DEPENDENT_DDL writes the comments or foreign keys of a table
 * (made functions in the 001 section of {@code database.sql}).
 */
public final class DbmsMetadata {

	private DbmsMetadata() {
	}

	/**
	 * @return The DDL of the object in the current schema
	 */
	public static String getDdl(Connection conn, String type, String name) throws SQLException {
		return getDdl(conn, type, name, null);
	}

	/**
	 * @return The DDL of the object
	 * @throws SQLException ORA-31603 when there is no such object
	 */
	public static String getDdl(Connection conn, String type, String name, String schema) throws SQLException {
		final String owner = schema == null ? conn.getSchema() : schema;
		final String kind = type.toUpperCase(Locale.ROOT);
		final String ddl;
		// Only these four object types are handled; any other type, such as a procedure or trigger
		// that the database maker's server can describe, ends in ORA-31603 here.
		switch (kind) {
		case "TABLE":
			ddl = table(conn, owner, name);
			break;
		case "VIEW":
			ddl = first(conn, "SELECT 'CREATE OR REPLACE FORCE VIEW \"' || OWNER || '\".\"' || VIEW_NAME || '\" AS ' || TEXT"
					+ " FROM ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", owner, name);
			break;
		case "SEQUENCE":
			// This sequence DDL has no CACHE or ORDER clause, though the server's GET_DDL writes
			// them.
			ddl = first(conn, "SELECT 'CREATE SEQUENCE \"' || SEQUENCE_OWNER || '\".\"' || SEQUENCE_NAME || '\" MINVALUE '"
					+ " || MIN_VALUE || ' MAXVALUE ' || MAX_VALUE || ' INCREMENT BY ' || INCREMENT_BY || ' START WITH '"
					+ " || LAST_NUMBER || CASE CYCLE_FLAG WHEN 'Y' THEN ' CYCLE' ELSE ' NOCYCLE' END"
					+ " FROM ALL_SEQUENCES WHERE SEQUENCE_OWNER = ? AND SEQUENCE_NAME = ?", owner, name);
			break;
		case "INDEX":
			ddl = index(conn, owner, name);
			break;
		default:
			ddl = null;
		}
		if (ddl == null) {
			throw new SQLException(String.format("ORA-31603: object \"%s\" of type %s not found in schema \"%s\"", name,
					kind, owner), "99999", 31603);
		}
		return ddl;
	}

	private static String table(Connection conn, String owner, String name) throws SQLException {
		final List<String> lines = new ArrayList<>();
		for (String[] col : rows(conn, "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE, NULLABLE,"
				+ " DATA_DEFAULT FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID", owner, name)) {
			final StringBuilder line = new StringBuilder("\t\"").append(col[0]).append("\" ").append(col[1]);
			if (col[1].equals("VARCHAR2") || col[1].equals("CHAR") || col[1].equals("RAW")) {
				line.append('(').append(col[2]).append(col[1].equals("RAW") ? ")" : " BYTE)");
			} else if (col[1].equals("NUMBER") && col[3] != null) {
				line.append('(').append(col[3]).append(',').append(col[4]).append(')');
			}
			if (col[6] != null) {
				line.append(" DEFAULT ").append(col[6]);
			}
			if ("N".equals(col[5])) {
				line.append(" NOT NULL ENABLE");
			}
			lines.add(line.toString());
		}
		if (lines.isEmpty()) {
			return null;
		}
		for (String[] con : rows(conn, "SELECT CONSTRAINT_NAME, CONSTRAINT_TYPE, R_OWNER, R_CONSTRAINT_NAME,"
				+ " SEARCH_CONDITION FROM ALL_CONSTRAINTS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY CONSTRAINT_TYPE,"
				+ " CONSTRAINT_NAME", owner, name)) {
			final StringBuilder line = new StringBuilder("\t CONSTRAINT \"").append(con[0]).append("\" ");
			switch (con[1]) {
			case "P":
				line.append("PRIMARY KEY (").append(columns(conn, owner, con[0])).append(')');
				break;
			case "U":
				line.append("UNIQUE (").append(columns(conn, owner, con[0])).append(')');
				break;
			case "R":
				final String[] ref = rows(conn, "SELECT TABLE_NAME FROM ALL_CONSTRAINTS WHERE OWNER = ?"
						+ " AND CONSTRAINT_NAME = ?", con[2], con[3]).get(0);
				line.append("FOREIGN KEY (").append(columns(conn, owner, con[0])).append(") REFERENCES \"")
						.append(con[2]).append("\".\"").append(ref[0]).append("\" (")
						.append(columns(conn, con[2], con[3])).append(')');
				break;
			default:
				line.append("CHECK (").append(con[4]).append(')');
				break;
			}
			lines.add(line.append(" ENABLE").toString());
		}
		// The table DDL ends after the column and constraint lines, while the server's GET_DDL by
		// default also writes segment attributes such as storage and tablespace clauses.
		return "CREATE TABLE \"" + owner + "\".\"" + name + "\"\n   (" + String.join(",\n", lines).substring(1)
				+ "\n   )";
	}

	private static String index(Connection conn, String owner, String name) throws SQLException {
		final List<String[]> index = rows(conn, "SELECT UNIQUENESS, TABLE_OWNER, TABLE_NAME FROM ALL_INDEXES"
				+ " WHERE OWNER = ? AND INDEX_NAME = ?", owner, name);
		if (index.isEmpty()) {
			return null;
		}
		final List<String> cols = new ArrayList<>();
		for (String[] col : rows(conn, "SELECT COLUMN_NAME, DESCEND FROM ALL_IND_COLUMNS WHERE INDEX_OWNER = ?"
				+ " AND INDEX_NAME = ? ORDER BY COLUMN_POSITION", owner, name)) {
			cols.add('"' + col[0] + "\" " + col[1]);
		}
		final String[] row = index.get(0);
		return "CREATE " + ("UNIQUE".equals(row[0]) ? "UNIQUE " : "") + "INDEX \"" + owner + "\".\"" + name + "\" ON \""
				+ row[1] + "\".\"" + row[2] + "\" (" + String.join(", ", cols) + ")";
	}

	private static String columns(Connection conn, String owner, String constraint) throws SQLException {
		final List<String> cols = new ArrayList<>();
		for (String[] col : rows(conn, "SELECT COLUMN_NAME FROM ALL_CONS_COLUMNS WHERE OWNER = ? AND CONSTRAINT_NAME = ?"
				+ " ORDER BY POSITION", owner, constraint)) {
			cols.add('"' + col[0] + '"');
		}
		return String.join(", ", cols);
	}

	private static String first(Connection conn, String sql, String... params) throws SQLException {
		final List<String[]> rows = rows(conn, sql, params);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	private static List<String[]> rows(Connection conn, String sql, String... params) throws SQLException {
		final List<String[]> rows = new ArrayList<>();
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			try (ResultSet rs = stmt.executeQuery()) {
				final int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					final String[] row = new String[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getString(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/**
	 * @return The SXML of a table (columns, primary key) or a view (columns, query) of the current
	 *         schema
	 */
	public static String getSxml(Connection conn, String type, String name) throws SQLException {
		return getSxml(conn, type, name, null);
	}

	/**
	 * @return The SXML of a table (columns, primary key) or a view (columns, query)
	 * @throws SQLException ORA-31603 when there is no such object
	 */
	public static String getSxml(Connection conn, String type, String name, String schema) throws SQLException {
		final String owner = schema == null ? conn.getSchema() : schema;
		final String kind = type.toUpperCase(Locale.ROOT);
		final List<String[]> cols = rows(conn, "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE,"
				+ " NULLABLE FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID", owner, name);
		final String query = "VIEW".equals(kind)
				? first(conn, "SELECT TEXT FROM ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", owner, name)
				: null;
		if (cols.isEmpty() || !("TABLE".equals(kind) || query != null)) {
			throw new SQLException(String.format("ORA-31603: object \"%s\" of type %s not found in schema \"%s\"", name,
					kind, owner), "99999", 31603);
		}
		final StringBuilder sxml = new StringBuilder("<").append(kind)
				.append(" xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\n <SCHEMA>").append(owner)
				.append("</SCHEMA>\n <NAME>").append(name).append("</NAME>\n");
		final String indent = "VIEW".equals(kind) ? " " : "   ";
		if (!"VIEW".equals(kind)) {
			sxml.append(" <RELATIONAL_TABLE>\n");
		}
		sxml.append(indent).append("<COL_LIST>\n");
		for (String[] col : cols) {
			sxml.append(indent).append(" <COL_LIST_ITEM>\n").append(indent).append("  <NAME>").append(col[0])
					.append("</NAME>\n");
			if (!"VIEW".equals(kind)) {
				sxml.append(indent).append("  <DATATYPE>").append(col[1]).append("</DATATYPE>\n");
				if (col[1].equals("VARCHAR2") || col[1].equals("CHAR") || col[1].equals("RAW")) {
					sxml.append(indent).append("  <LENGTH>").append(col[2]).append("</LENGTH>\n");
				} else if (col[1].equals("NUMBER") && col[3] != null) {
					sxml.append(indent).append("  <PRECISION>").append(col[3]).append("</PRECISION>\n").append(indent)
							.append("  <SCALE>").append(col[4]).append("</SCALE>\n");
				}
				if ("N".equals(col[5])) {
					sxml.append(indent).append("  <NOT_NULL/>\n");
				}
			}
			sxml.append(indent).append(" </COL_LIST_ITEM>\n");
		}
		sxml.append(indent).append("</COL_LIST>\n");
		if ("VIEW".equals(kind)) {
			sxml.append(" <SUBQUERY>").append(xml(query)).append("</SUBQUERY>\n");
		} else {
			// Only the primary key follows the columns here; the server's table SXML also lists
			// unique, foreign-key and check constraints when the table has them.
			final List<String[]> pk = rows(conn, "SELECT CONSTRAINT_NAME FROM ALL_CONSTRAINTS WHERE OWNER = ?"
					+ " AND TABLE_NAME = ? AND CONSTRAINT_TYPE = 'P'", owner, name);
			if (!pk.isEmpty()) {
				sxml.append("   <PRIMARY_KEY_CONSTRAINT_LIST>\n    <PRIMARY_KEY_CONSTRAINT_LIST_ITEM>\n     <NAME>")
						.append(pk.get(0)[0]).append("</NAME>\n     <COL_LIST>\n");
				for (String[] col : rows(conn, "SELECT COLUMN_NAME FROM ALL_CONS_COLUMNS WHERE OWNER = ?"
						+ " AND CONSTRAINT_NAME = ? ORDER BY POSITION", owner, pk.get(0)[0])) {
					sxml.append("      <COL_LIST_ITEM>\n       <NAME>").append(col[0])
							.append("</NAME>\n      </COL_LIST_ITEM>\n");
				}
				sxml.append("     </COL_LIST>\n    </PRIMARY_KEY_CONSTRAINT_LIST_ITEM>\n   </PRIMARY_KEY_CONSTRAINT_LIST>\n");
			}
			sxml.append("   <PHYSICAL_PROPERTIES>\n    <HEAP_TABLE/>\n   </PHYSICAL_PROPERTIES>\n </RELATIONAL_TABLE>\n");
		}
		return sxml.append("</").append(kind).append(">").toString();
	}

	/**
	 * @return The CREATE statement of the table or view that the SXML describes
	 * @throws SQLException ORA-31600 for a document that is not the SXML of a table or view
	 */
	public static String sxmlToDdl(String sxml, String type) throws SQLException {
		final org.w3c.dom.Element root = parse(sxml);
		final String name = "\"" + text(root, "SCHEMA") + "\".\"" + text(root, "NAME") + "\"";
		final List<String> cols = new ArrayList<>();
		final org.w3c.dom.Element colList = child(root.getTagName().equals("VIEW") ? root : child(root, "RELATIONAL_TABLE"),
				"COL_LIST");
		if (colList == null) {
			throw new SQLException("ORA-31600: invalid input value for SXML of " + type, "99999", 31600);
		}
		for (org.w3c.dom.Node n = colList.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element) {
				cols.add(column((org.w3c.dom.Element) n));
			}
		}
		if (root.getTagName().equals("VIEW")) {
			return "CREATE OR REPLACE VIEW " + name + " (" + String.join(", ", cols) + ") AS " + text(root, "SUBQUERY");
		}
		final org.w3c.dom.Element pk = child(child(child(root, "RELATIONAL_TABLE"), "PRIMARY_KEY_CONSTRAINT_LIST"),
				"PRIMARY_KEY_CONSTRAINT_LIST_ITEM");
		if (pk != null) {
			final List<String> keys = new ArrayList<>();
			for (org.w3c.dom.Node n = child(pk, "COL_LIST").getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof org.w3c.dom.Element) {
					keys.add('"' + text((org.w3c.dom.Element) n, "NAME") + '"');
				}
			}
			cols.add("CONSTRAINT \"" + text(pk, "NAME") + "\" PRIMARY KEY (" + String.join(", ", keys) + ")");
		}
		return "CREATE TABLE " + name + " (\n  " + String.join(",\n  ", cols) + "\n)";
	}

	/** @return the column of a COL_LIST_ITEM as in CREATE TABLE: name, type, NOT NULL */
	private static String column(org.w3c.dom.Element col) {
		final StringBuilder line = new StringBuilder("\"").append(text(col, "NAME")).append('"');
		final String datatype = text(col, "DATATYPE");
		if (datatype != null) {
			line.append(' ').append(datatype);
			if (text(col, "LENGTH") != null) {
				line.append('(').append(text(col, "LENGTH")).append(')');
			} else if (text(col, "PRECISION") != null) {
				line.append('(').append(text(col, "PRECISION")).append(',')
						.append(text(col, "SCALE") == null ? "0" : text(col, "SCALE")).append(')');
			}
			if (child(col, "NOT_NULL") != null) {
				line.append(" NOT NULL");
			}
		}
		return line.toString();
	}

	/**
	 * @return The ALTER TABLE statements that turn the table of the first SXML into that of the
	 *         second: columns added, dropped or changed; empty when they are the same
	 * @throws SQLException ORA-31600 for documents that are not the SXML of a table
	 */
	public static String sxmlAlterDdl(String source, String dest, String type) throws SQLException {
		final java.util.Map<String, String> from = columns(source);
		final java.util.Map<String, String> to = columns(dest);
		final org.w3c.dom.Element root = parse(dest);
		final String table = "ALTER TABLE \"" + text(root, "SCHEMA") + "\".\"" + text(root, "NAME") + "\" ";
		final List<String> ddl = new ArrayList<>();
		for (java.util.Map.Entry<String, String> col : to.entrySet()) {
			if (!from.containsKey(col.getKey())) {
				ddl.add(table + "ADD (" + col.getValue() + ")");
			} else if (!from.get(col.getKey()).equals(col.getValue())) {
				ddl.add(table + "MODIFY (" + col.getValue().replace(" NOT NULL", "") + ")");
			}
		}
		for (String col : from.keySet()) {
			if (!to.containsKey(col)) {
				ddl.add(table + "DROP COLUMN \"" + col + "\"");
			}
		}
		return ddl.isEmpty() ? "" : String.join(";\n", ddl) + ";";
	}

	/** @return the columns of a table's SXML, by name, as in CREATE TABLE */
	private static java.util.Map<String, String> columns(String sxml) throws SQLException {
		final java.util.Map<String, String> cols = new java.util.LinkedHashMap<>();
		final org.w3c.dom.Element list = child(child(parse(sxml), "RELATIONAL_TABLE"), "COL_LIST");
		if (list == null) {
			throw new SQLException("ORA-31600: invalid input value for SXML: not a table", "99999", 31600);
		}
		for (org.w3c.dom.Node n = list.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof org.w3c.dom.Element) {
				cols.put(text((org.w3c.dom.Element) n, "NAME"), column((org.w3c.dom.Element) n));
			}
		}
		return cols;
	}

	private static org.w3c.dom.Element parse(String sxml) throws SQLException {
		try {
			final javax.xml.parsers.DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(sxml.trim())))
					.getDocumentElement();
		} catch (Exception e) {
			throw new SQLException("ORA-31600: invalid input value for SXML: " + e.getMessage(), "99999", 31600, e);
		}
	}

	private static org.w3c.dom.Element child(org.w3c.dom.Element parent, String tag) {
		if (parent != null) {
			for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof org.w3c.dom.Element && ((org.w3c.dom.Element) n).getTagName().equals(tag)) {
					return (org.w3c.dom.Element) n;
				}
			}
		}
		return null;
	}

	private static String text(org.w3c.dom.Element parent, String tag) {
		final org.w3c.dom.Element e = child(parent, tag);
		return e == null ? null : e.getTextContent().trim();
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * @return The DDL of what depends on a table of the current schema: its comments (COMMENT) or
	 *         its foreign keys (REF_CONSTRAINT)
	 * @throws SQLException ORA-31608 when it has none
	 */
	public static String getDependentDdl(Connection conn, String type, String name) throws SQLException {
		final String owner = conn.getSchema();
		final String table = "\"" + owner + "\".\"" + name + "\"";
		final List<String> ddl = new ArrayList<>();
		// Only COMMENT and REF_CONSTRAINT are handled, and the owner is always the current schema;
		// the server's GET_DEPENDENT_DDL also takes a schema argument and other dependent types
		// such as indexes, grants and triggers, which give ORA-31608 here.
		if ("COMMENT".equalsIgnoreCase(type)) {
			for (String[] c : rows(conn, "SELECT COMMENTS FROM ALL_TAB_COMMENTS WHERE OWNER = ? AND TABLE_NAME = ?"
					+ " AND COMMENTS IS NOT NULL", owner, name)) {
				ddl.add("COMMENT ON TABLE " + table + " IS '" + c[0].replace("'", "''") + "'");
			}
			for (String[] c : rows(conn, "SELECT COLUMN_NAME, COMMENTS FROM ALL_COL_COMMENTS WHERE OWNER = ?"
					+ " AND TABLE_NAME = ? AND COMMENTS IS NOT NULL", owner, name)) {
				ddl.add("COMMENT ON COLUMN " + table + ".\"" + c[0] + "\" IS '" + c[1].replace("'", "''") + "'");
			}
		} else if ("REF_CONSTRAINT".equalsIgnoreCase(type)) {
			for (String[] con : rows(conn, "SELECT CONSTRAINT_NAME, R_OWNER, R_CONSTRAINT_NAME FROM ALL_CONSTRAINTS"
					+ " WHERE OWNER = ? AND TABLE_NAME = ? AND CONSTRAINT_TYPE = 'R' ORDER BY CONSTRAINT_NAME", owner, name)) {
				final String ref = first(conn, "SELECT TABLE_NAME FROM ALL_CONSTRAINTS WHERE OWNER = ? AND CONSTRAINT_NAME = ?",
						con[1], con[2]);
				ddl.add("ALTER TABLE " + table + " ADD CONSTRAINT \"" + con[0] + "\" FOREIGN KEY ("
						+ columns(conn, owner, con[0]) + ") REFERENCES \"" + con[1] + "\".\"" + ref + "\" ("
						+ columns(conn, con[1], con[2]) + ") ENABLE");
			}
		}
		if (ddl.isEmpty()) {
			throw new SQLException("ORA-31608: specified object of type " + type + " not found", "99999", 31608);
		}
		return String.join(";\n", ddl) + ";";
	}
}
