package oracle.schema.analysis.readers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One way of reading a table, whatever its source: the header row, then the rows one by one.
 */
public class UnifiedReader {

	/**
	 * A source of rows, such as the JDBC reader of a query.
	 */
	public interface Source {

		ReaderType getReaderType();

		long getRowCount() throws SQLException;

		/**
		 * @return the column names, in order
		 */
		String[] getHeaderRow() throws SQLException;

		/**
		 * @return the columns' {@link java.sql.Types}, in order
		 */
		int[] getColumnTypes() throws SQLException;

		/**
		 * @return the next row's values as text (null for a null value), or null after the last
		 */
		String[] nextRow() throws SQLException;

		void finish() throws SQLException;
	}

	private final Source source;

	public UnifiedReader(Source source) {
		this.source = source;
	}

	public ReaderType getReaderType() {
		return source.getReaderType();
	}

	public long getRowCount() throws SQLException {
		return source.getRowCount();
	}

	public void loadMetadata() throws SQLException {
		// Called only for its effect on the source; the header row is dropped.
		source.getHeaderRow();
	}

	public ArrayList<String> getHeaderRow() {
		try {
			// A failure reads as an empty header, so callers cannot tell it from a source with no
			// columns. The copy gives a list that can grow, which Arrays.asList alone does not.
			return new ArrayList<String>(Arrays.asList(source.getHeaderRow()));
		} catch (SQLException e) {
			return new ArrayList<String>();
		}
	}

	public int[] getColumnTypes() throws SQLException {
		return source.getColumnTypes();
	}

	public String[] nextRow() throws SQLException {
		// Read rows until this returns null.
		return source.nextRow();
	}

	public void finish() throws SQLException {
		source.finish();
	}
}
