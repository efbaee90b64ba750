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
 * from the stand-in's dictionary views, made an H2 function by {@code database.sql}.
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
		switch (kind) {
		case "TABLE":
			ddl = table(conn, owner, name);
			break;
		case "VIEW":
			ddl = first(conn, "SELECT 'CREATE OR REPLACE FORCE VIEW \"' || OWNER || '\".\"' || VIEW_NAME || '\" AS ' || TEXT"
					+ " FROM ALL_VIEWS WHERE OWNER = ? AND VIEW_NAME = ?", owner, name);
			break;
		case "SEQUENCE":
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
}
