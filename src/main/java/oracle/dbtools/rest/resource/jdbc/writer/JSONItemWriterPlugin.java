package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;

/**
 * Writes the column values of a row as JSON, and gives the text of those that may stand in a
 * hyperlink.
 */
public interface JSONItemWriterPlugin {
	/**
	 * Checked before writeValue; an unsupported value is written as null.
	 */
	boolean isSupportedValue(Object value);

	void writeValue(Object value) throws SQLException;

	boolean isSupportedHyperlinkValue(Object value);

	String getHyperlinkValue(Object value);
}
