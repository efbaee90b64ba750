package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for the database maker's server: the package DBMS_SQL, as far as a block
 * describes a query's columns without running it. OPEN_CURSOR numbers a cursor, PARSE prepares the
 * statement on the caller's session (an error of the text is raised) and keeps it,
 * DESCRIBE_COLUMNS3 gives the column count and a PL/SQL table (index to record, as
 * {@link PlsqlBlock} reads one) of the columns' COL_NAME, COL_TYPE (the server's type code),
 * COL_TYPE_NAME (empty: a built-in type), COL_TYPE_NAME_LEN and COL_NULL_OK, and CLOSE_CURSOR
 * forgets the cursor. NATIVE is the language flag PARSE takes.
 */
public final class DbmsSql {

	private DbmsSql() {
	}

	public static void openCursor(PackageCall call) {
		call.result(BigDecimal.valueOf(CURSOR_IDS.incrementAndGet()));
	}

	/** the constant NATIVE (the method's capital letter keeps it apart from Java's keyword) */
	public static void Native(PackageCall call) {
		call.result(BigDecimal.ONE);
	}

	public static void parse(PackageCall call) throws SQLException {
		final String sql = String.valueOf(call.arg(1, "statement"));
		// The statement is only prepared. DBMS_SQL.PARSE runs a DDL statement at once, but here
		// nothing is run, and the language flag is never read.
		try (PreparedStatement stmt = call.connection().prepareStatement(sql)) {
			stmt.getMetaData();
		}
		CURSORS.put(cursor(call), sql);
	}

	public static void describeColumns3(PackageCall call) throws SQLException {
		final String sql = CURSORS.get(cursor(call));
		if (sql == null) {
			throw new SQLException("ORA-01001: invalid cursor", "24000", 1001);
		}
		final TreeMap<Integer, Map<String, Object>> columns = new TreeMap<>();
		try (PreparedStatement stmt = call.connection().prepareStatement(sql)) {
			final ResultSetMetaData meta = stmt.getMetaData();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				final Map<String, Object> column = new HashMap<>();
				column.put("COL_NAME", meta.getColumnLabel(i));
				column.put("COL_TYPE", TYPES.getOrDefault(meta.getColumnTypeName(i), 0));
				column.put("COL_TYPE_NAME", null);
				column.put("COL_TYPE_NAME_LEN", 0);
				column.put("COL_NULL_OK", meta.isNullable(i) != ResultSetMetaData.columnNoNulls);
				columns.put(i, column);
			}
		}
		call.out(1, "col_cnt", BigDecimal.valueOf(columns.size()));
		call.out(2, "desc_t", columns);
	}

	public static void closeCursor(PackageCall call) throws SQLException {
		CURSORS.remove(cursor(call));
	}

	private static int cursor(PackageCall call) throws SQLException {
		final Object c = call.arg(0, "c");
		return c == null ? 0 : ((Number) c).intValue();
	}

	private static final AtomicInteger CURSOR_IDS = new AtomicInteger();

	private static final Map<Integer, String> CURSORS = new ConcurrentHashMap<>();

	/** the server's codes of the types that the stand-in's metadata names */
	private static final Map<String, Integer> TYPES = Map.of("VARCHAR2", 1, "NUMBER", 2, "DATE", 12, "RAW", 23,
			"CHAR", 96, "BINARY_FLOAT", 100, "BINARY_DOUBLE", 101, "CLOB", 112, "BLOB", 113, "TIMESTAMP", 180);
}
