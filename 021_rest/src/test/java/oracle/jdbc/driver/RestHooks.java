package oracle.jdbc.driver;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The test's stored function REST_HOOKS.CHECK, the pre-dispatch hook of the REST services: by the
 * request's query string (read with OWA_UTIL.GET_CGI_ENV), 'false' to refuse it, 'false' after
 * writing a page (HTP, OWA_UTIL headers and status, a WPG_DOCLOAD download) to answer it, else
 * 'true'.
 */
public final class RestHooks {

	private RestHooks() {
	}

	public static void check(PackageCall call) throws SQLException {
		final String query;
		try (CallableStatement cgi = call.connection().prepareCall("{? = call owa_util.get_cgi_env('QUERY_STRING')}")) {
			cgi.registerOutParameter(1, Types.VARCHAR);
			cgi.execute();
			query = cgi.getString(1);
		}
		if ("hook=page".equals(query)) {
			run(call, "begin htp.p(?); end;", "<p>answered by the hook</p>");
		} else if ("hook=status".equals(query)) {
			run(call, "begin owa_util.mime_header('text/plain', false); owa_util.status_line(401, 'Signed out'); "
					+ "htp.prn(?); end;", "gone");
		} else if ("hook=file".equals(query)) {
			run(call, "begin owa_util.mime_header('image/png'); wpg_docload.download_file(?); end;", new byte[] { 1, 2 });
		}
		call.result(String.valueOf(query == null || !query.startsWith("hook=")));
	}

	private static void run(PackageCall call, String block, Object value) throws SQLException {
		try (CallableStatement stmt = call.connection().prepareCall(block)) {
			stmt.setObject(1, value);
			stmt.execute();
		}
	}
}
