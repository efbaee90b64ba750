package oracle.jdbc.driver;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Part of the stand-in for the database maker's server: the routines of its web toolkit's package
 * OWA that the PL/SQL gateway calls, run through {@link PackageCall}. A session's CGI environment
 * and the page that {@link Htp} writes are kept in the session's variables {@code @OWA_CGI_NAMES},
 * {@code @OWA_CGI_VALUES} and {@code @OWA_PAGE}.
 */
public final class Owa {

	private Owa() {
	}

	/**
	 * INIT_CGI_ENV(num_params, param_name, param_val): sets the session's CGI environment, the
	 * first num_params names and values of the arrays, and starts an empty page.
	 */
	public static void initCgiEnv(PackageCall call) throws SQLException {
		final int count = ((Number) call.arg(0, "num_params")).intValue();
		final Object[] names = array(call.arg(1, "param_name"), count);
		final Object[] values = array(call.arg(2, "param_val"), count);
		set(call.connection(), "@OWA_CGI_NAMES", names);
		set(call.connection(), "@OWA_CGI_VALUES", values);
		set(call.connection(), "@OWA_PAGE", null);
	}

	private static void set(Connection conn, String variable, Object value) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("SET " + variable + " = ?")) {
			stmt.setObject(1, value);
			stmt.execute();
		}
	}

	/**
	 * GET_PAGE(lob, text, is_file, doc_info): the page written since the environment was set, as
	 * text: its headers (a {@code Content-Type} of HTML), an empty line and its body; nothing when
	 * nothing was written. No file downloads: is_file is 'false'.
	 */
	public static void getPage(PackageCall call) throws SQLException {
		final String page = variable(call.connection(), "@OWA_PAGE");
		call.out(0, "lob", null);
		call.out(1, "text", page == null ? "" : "Content-Type: text/html\n\n" + page);
		call.out(2, "is_file", "false");
		call.out(3, "doc_info", null);
	}

	/**
	 * @return the value of the session's variable as text
	 */
	static String variable(Connection conn, String name) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("SELECT " + name + " FROM DUAL");
				ResultSet rs = stmt.executeQuery()) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * @return the session's CGI variable of the name, null when it has none
	 */
	static String cgiEnv(Connection conn, String name) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("SELECT @OWA_CGI_NAMES, @OWA_CGI_VALUES FROM DUAL");
				ResultSet rs = stmt.executeQuery()) {
			rs.next();
			final Array names = rs.getArray(1);
			final Array values = rs.getArray(2);
			if (names == null) {
				return null;
			}
			final Object[] n = (Object[]) names.getArray();
			final Object[] v = (Object[]) values.getArray();
			for (int i = 0; i < n.length; i++) {
				if (name.equalsIgnoreCase(String.valueOf(n[i]))) {
					return v[i] == null ? null : v[i].toString();
				}
			}
			return null;
		}
	}

	private static Object[] array(Object value, int count) throws SQLException {
		final Object[] all = value instanceof Array ? (Object[]) ((Array) value).getArray() : (Object[]) value;
		final String[] first = new String[Math.min(count, all == null ? 0 : all.length)];
		for (int i = 0; i < first.length; i++) {
			first[i] = all[i] == null ? null : all[i].toString();
		}
		return first;
	}
}
