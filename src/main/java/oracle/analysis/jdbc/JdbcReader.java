/*
 * Reads the rows of a SQL query over the connection, as text, for the unified reader. The query
 * runs lazily: the first call to getHeaderRow, getColumnTypes or nextRow opens one statement and
 * result set and records the column labels and JDBC types, and later calls share them. getRowCount
 * runs a separate count query once and keeps the answer. finish closes the statement, after which
 * the next read runs the query again from its first row. Every public reading method is
 * synchronized because they all share the open result set.
 */
package oracle.analysis.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.schema.analysis.PLSQLAVPackage;
import oracle.schema.analysis.queryanalysis.Schema;
import oracle.schema.analysis.readers.ReaderType;
import oracle.schema.analysis.readers.UnifiedReader;

/**
 * Reads a query's rows over JDBC for the analysis.
 */
public class JdbcReader implements UnifiedReader.Source {

	private final String query;
	private final Connection conn;
	private final PLSQLAVPackage pLSQLResults;
	private Schema schema;
	private Statement stmt;
	private ResultSet rs;
	private String[] header;
	private int[] types;
	/**
	 * -1 until getRowCount has counted; a count of 0 is kept like any other.
	 */
	private long rowCount = -1;

	public JdbcReader(String query, Connection conn, PLSQLAVPackage pLSQLResults) {
		this.query = query;
		this.conn = conn;
		this.pLSQLResults = pLSQLResults;
	}

	/**
	 * @param schema the tables and columns to read, or null for the query's own
	 */
	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	public Schema getSchema() {
		return schema;
	}

	@Override
	public ReaderType getReaderType() {
		return ReaderType.READER_JDBC;
	}

	@Override
	public synchronized long getRowCount() throws SQLException {
		if (rowCount < 0) {
			// Counts by wrapping the query as a subquery, on a statement of its own, because a new
			// query on stmt would close the result set being read; an empty answer counts as 0.
			try (Statement count = conn.createStatement();
					ResultSet r = count.executeQuery("select count(*) from (" + query + ")")) {
				rowCount = r.next() ? r.getLong(1) : 0;
			}
		}
		return rowCount;
	}

	private void open() throws SQLException {
		// Opens only once per run; JDBC columns count from 1 and the arrays from 0, hence c + 1.
		if (rs == null) {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			ResultSetMetaData md = rs.getMetaData();
			header = new String[md.getColumnCount()];
			types = new int[header.length];
			for (int c = 0; c < header.length; c++) {
				header[c] = md.getColumnLabel(c + 1);
				types[c] = md.getColumnType(c + 1);
			}
		}
	}

	@Override
	public synchronized String[] getHeaderRow() throws SQLException {
		open();
		return header;
	}

	@Override
	public synchronized int[] getColumnTypes() throws SQLException {
		open();
		return types;
	}

	@Override
	public synchronized String[] nextRow() throws SQLException {
		open();
		// Null marks the end of the rows; each value is read as text, and an SQL NULL stays null.
		if (!rs.next()) {
			return null;
		}
		String[] row = new String[header.length];
		for (int c = 0; c < row.length; c++) {
			row[c] = rs.getString(c + 1);
		}
		return row;
	}

	@Override
	public synchronized void finish() throws SQLException {
		if (stmt != null) {
			// Closing the statement also closes its result set; clearing both lets open() start
			// again.
			stmt.close();
			stmt = null;
			rs = null;
		}
	}
}
