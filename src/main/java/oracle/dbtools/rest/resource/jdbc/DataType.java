/*
 * Sorts a JDBC value into the kind a resource writes it as; anything that matches none of these
 * kinds is UNSUPPORTED.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.Reader;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.Timestamp;

/**
 * The kinds of JDBC values that a resource writes.
 */
public enum DataType {
	BOOLEAN, NUMBER, READER, RESULT_SET, ROWID, TEXT, TIMESTAMP, UNSUPPORTED;

	public static DataType datatype(Object value) {
		// The checks run in order and the first match decides the kind.
		if (value instanceof Boolean) {
			return BOOLEAN;
		} else if (value instanceof Number) {
			return NUMBER;
		} else if (value instanceof CharSequence) {
			return TEXT;
		} else if (value instanceof Timestamp) {
			return TIMESTAMP;
		} else if (value instanceof Reader) {
			return READER;
		} else if (value instanceof ResultSet) {
			return RESULT_SET;
		} else if (value instanceof RowId) {
			return ROWID;
		}
		// Reached by null too, and by date values that are not a Timestamp, such as a
		// java.sql.Date.
		return UNSUPPORTED;
	}
}
