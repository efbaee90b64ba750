package oracle.jdbc.driver;

import java.sql.SQLException;

/**
 * Part of the stand-in for the database maker's server: the routine of its web toolkit's package
 * OWA_UTIL that reads the CGI environment which {@link Owa#initCgiEnv} set, run through
 * {@link PackageCall}.
 */
public final class OwaUtil {

	private OwaUtil() {
	}

	/**
	 * GET_CGI_ENV(param_name): the value of the CGI variable, null when it is not set.
	 */
	public static void getCgiEnv(PackageCall call) throws SQLException {
		call.result(Owa.cgiEnv(call.connection(), String.valueOf(call.arg(0, "param_name"))));
	}
}
