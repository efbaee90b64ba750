package oracle.jdbc.driver;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The test's stored function HR.HOOK_CGI (an H2 function on the session's connection), the
 * pre-dispatch hook of the REST services, called without parentheses as the setting names it: by the
 * request's query string (read with OWA_UTIL.GET_CGI_ENV), 'false' to refuse it, 'false' after
 * writing a page (HTP, OWA_UTIL headers and status, a WPG_DOCLOAD download) to answer it, else
 * 'true'.
 */
public final class RestHooks {

	private RestHooks() {
	}

	public static String check(Connection h2) throws SQLException {
		// The PL/SQL calls below use this connection, not the raw H2 one.
		final Connection conn = JdbcProxy.connection(h2, null);
		final String query;
		try (CallableStatement cgi = conn.prepareCall("{? = call owa_util.get_cgi_env('QUERY_STRING')}")) {
			cgi.registerOutParameter(1, Types.VARCHAR);
			cgi.execute();
			query = cgi.getString(1);
		}
		if ("hook=page".equals(query)) {
			run(conn, "begin htp.p(?); end;", "<p>answered by the hook</p>");
		} else if ("hook=status".equals(query)) {
			run(conn, "begin owa_util.mime_header('text/plain', false); owa_util.status_line(401, 'Signed out'); "
					+ "htp.prn(?); end;", "gone");
		} else if ("hook=file".equals(query)) {
			// A download of two bytes.
			run(conn, "begin owa_util.mime_header('image/png'); wpg_docload.download_file(?); end;", new byte[] { 1, 2 });
		}
		// Any query starting with "hook=" gives "false", even one matched by no branch above.
		// "hook=x" gives "false", while "a=1" or no query gives "true".
		return String.valueOf(query == null || !query.startsWith("hook="));
	}

	private static void run(Connection conn, String block, Object value) throws SQLException {
		try (CallableStatement stmt = conn.prepareCall(block)) {
			stmt.setObject(1, value);
			stmt.execute();
		}
	}
}
