package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

/**
 * Part of the stand-in for the database maker's server: the package DBMS_ERRLOG. CREATE_ERROR_LOG
 * makes a DML table's error log table in the table's schema: the error columns, then each column of
 * the table as text (a LOB, LONG or object column is left out with skip_unsupported, else refused).
 */
public final class DbmsErrlog {

	private static final Set<String> UNSUPPORTED = Set.of("CLOB", "NCLOB", "BLOB", "BFILE", "LONG", "LONG RAW");

	private DbmsErrlog() {
	}

	/**
	 * CREATE_ERROR_LOG(dml_table_name, err_log_table_name, err_log_table_owner,
	 * err_log_table_space, skip_unsupported).
	 */
	public static void createErrorLog(PackageCall call) throws SQLException {
		final Connection conn = call.connection();
		final String table = name(call.arg(0, "dml_table_name"));
		final Object log = call.arg(1, "err_log_table_name");
		// The table name is used whole, whereas DBMS_ERRLOG keeps only its first 25 characters
		// after ERR$_.
		final String logName = log == null ? "ERR$_" + table : name(log);
		final Object owner = call.arg(2, "err_log_table_owner");
		final Object skip = call.arg(4, "skip_unsupported");
		// err_log_table_space is never read, so no tablespace is named.
		final StringBuilder ddl = new StringBuilder("CREATE TABLE ")
				.append(owner == null ? "" : quote(name(owner)) + ".").append(quote(logName))
				.append(" (ORA_ERR_NUMBER$ NUMBER, ORA_ERR_MESG$ VARCHAR2(2000), ORA_ERR_ROWID$ VARCHAR2(100),"
						+ " ORA_ERR_OPTYP$ VARCHAR2(2), ORA_ERR_TAG$ VARCHAR2(2000)");
		int columns = 0;
		try (PreparedStatement stmt = conn.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE FROM PUBLIC.ALL_TAB_COLUMNS"
				+ " WHERE OWNER = CURRENT_SCHEMA AND TABLE_NAME = ? ORDER BY COLUMN_ID")) {
			stmt.setString(1, table);
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					columns++;
					if (UNSUPPORTED.contains(rs.getString(2))) {
						if (Boolean.TRUE.equals(skip) || "TRUE".equalsIgnoreCase(String.valueOf(skip))) {
							continue;
						}
						throw new SQLException("ORA-20069: Unsupported column type(s) found: " + rs.getString(1), "72000",
								20069);
					}
					ddl.append(", ").append(quote(rs.getString(1))).append(" VARCHAR2(4000)");
				}
			}
		}
		if (columns == 0) {
			throw new SQLException("ORA-00942: table or view does not exist", "42000", 942);
		}
		try (Statement stmt = conn.createStatement()) {
			stmt.execute(ddl.append(")").toString());
		}
	}

	/** @return A name as given in quotes, else in upper case. */
	private static String name(Object value) {
		final String text = String.valueOf(value).trim();
		return text.startsWith("\"") ? text.substring(1, text.length() - 1) : text.toUpperCase();
	}

	private static String quote(String name) {
		return '"' + name.replace("\"", "\"\"") + '"';
	}
}
