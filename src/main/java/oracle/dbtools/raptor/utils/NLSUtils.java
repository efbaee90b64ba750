package oracle.dbtools.raptor.utils;

import java.sql.Connection;

/** Values formatted for display. */
public final class NLSUtils {

	private NLSUtils() {
	}

	/** @return the value as text, or null for null */
	public static String format(Connection conn, Object value) {
		// No session formats are applied; the connection is only passed on to the renderers.
		return DataTypesUtil.stringValue(value, conn);
	}
}
