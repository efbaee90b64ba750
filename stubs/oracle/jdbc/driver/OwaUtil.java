package oracle.jdbc.driver;

import java.sql.SQLException;

/**
 * Part of the stand-in for the database maker's server: the routines of its web toolkit's package
 * OWA_UTIL that read the CGI environment which {@link Owa#initCgiEnv} set and write the page's
 * headers, run through {@link PackageCall}.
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

	/**
	 * MIME_HEADER(ccontent_type, bclose_header, ccharset): writes the page's Content-Type (text/html
	 * by default), and ends its headers unless bclose_header is false.
	 */
	public static void mimeHeader(PackageCall call) throws SQLException {
		final Object type = call.arg(0, "ccontent_type");
		final Object charset = call.arg(2, "ccharset");
		header(call, "Content-Type: " + (type == null ? "text/html" : type) + (charset == null ? "" : "; charset=" + charset),
				call.arg(1, "bclose_header"));
	}

	/**
	 * STATUS_LINE(nstatus, creason, bclose_header): writes the page's status, and ends its headers
	 * unless bclose_header is false.
	 */
	public static void statusLine(PackageCall call) throws SQLException {
		final Object reason = call.arg(1, "creason");
		header(call, "Status: " + call.arg(0, "nstatus") + (reason == null ? "" : " " + reason), call.arg(2, "bclose_header"));
	}

	/**
	 * HTTP_HEADER_CLOSE: ends the page's headers.
	 */
	public static void httpHeaderClose(PackageCall call) throws SQLException {
		Owa.write(call.connection(), "\n");
	}

	private static void header(PackageCall call, String line, Object close) throws SQLException {
		Owa.set(call.connection(), "@OWA_HEADERS", "Y");
		Owa.write(call.connection(), line + "\n" + (close == null || Boolean.parseBoolean(close.toString().trim()) ? "\n" : ""));
	}
}
