package oracle.dbtools.raptor.format;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** The query a formatter writes: its SQL, its columns and the number of the row being written (from 1). */
public class ResultsFormatterWrapper {
	private final String sql;
	private final ResultSetMetaData meta;
	/**
	 * 0 until format sets the first row to 1.
	 */
	private long rowNum;

	public ResultsFormatterWrapper(String sql, ResultSetMetaData meta) {
		this.sql = sql;
		this.meta = meta;
	}

	public String getSQL() {
		return sql;
	}

	public int getColumnCount() throws SQLException {
		return meta.getColumnCount();
	}

	/** @param i the 0-based column */
	public String getColumnName(int i) throws SQLException {
		// Returns the column label, which is the alias when the query gives one.
		return meta.getColumnLabel(i + 1);
	}

	ResultSetMetaData getMetaData() {
		return meta;
	}

	public long getRowNum() {
		return rowNum;
	}

	void setRowNum(long rowNum) {
		this.rowNum = rowNum;
	}
}
