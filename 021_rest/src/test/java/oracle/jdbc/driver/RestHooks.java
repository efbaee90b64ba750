package oracle.jdbc.driver;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The test's stored function REST_HOOKS.CHECK, the pre-dispatch hook of the REST services: by the
 * request's query string (read with OWA_UTIL.GET_CGI_ENV), 'false' to refuse it, 'false' after
 * writing a page with HTP.P to answer it, else 'true'.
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
			try (CallableStatement htp = call.connection().prepareCall("begin htp.p(?); end;")) {
				htp.setString(1, "<p>answered by the hook</p>");
				htp.execute();
			}
		}
		call.result(String.valueOf(query == null || !query.startsWith("hook=")));
	}
}
