package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.nls.FormatType;

/**
 * Writes values of a kind that it knows as text, for {@link DataTypesUtil#stringValue}. Renderers
 * are found with {@link java.util.ServiceLoader} (META-INF/services).
 */
public interface StringValueRenderer {

	/**
	 * @param maxLen      the longest text returned; -1 for no limit
	 * @param logOnly     true to log an error and return null, false to throw it
	 * @param displayValue how the value is displayed; 0 for the default
	 * @param formatType  null for the default form
	 * @return the value as text, null when the value is not of a kind this renderer knows
	 */
	String stringValue(Object obj, Connection conn, int maxLen, boolean logOnly, int displayValue,
			FormatType formatType) throws SQLException, IOException;
}
