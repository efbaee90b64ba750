package oracle.dbtools.apex;

import java.util.Locale;

/**
 * The CGI variables that {@link OWAHeaders} sets itself; a request header or extra header of the
 * same name (in any case) is not passed on.
 */
public enum OWACGIParameters {
	APEX_LISTENER_VERSION, DAD_NAME, DOC_ACCESS_PATH, DOCUMENT_TABLE, GATEWAY_IVERSION, GATEWAY_INTERFACE,
	HTTP_ACCEPT, HTTP_ACCEPT_ENCODING, HTTP_ACCEPT_LANGUAGE, HTTP_ACCEPT_CHARSET, HTTP_COOKIE,
	HTTP_IF_MODIFIED_SINCE, HTTP_IF_NONE_MATCH, HTTP_HOST, HTTP_ORACLE_ECID, HTTP_PORT, HTTP_REFERER,
	HTTP_USER_AGENT, PATH_ALIAS, PATH_INFO, PLSQL_GATEWAY, QUERY_STRING, REMOTE_ADDR, REMOTE_IDENT, REMOTE_USER,
	REQUEST_CHARSET, REQUEST_IANA_CHARSET, REQUEST_METHOD, REQUEST_PROTOCOL, REQUEST_SCHEME, SCRIPT_NAME,
	SCRIPT_PREFIX, SERVER_NAME, SERVER_PORT, SERVER_PROTOCOL, SERVER_SOFTWARE, WEB_AUTHENT_PREFIX;

	/**
	 * The name must not be null. The match ignores case, so http_host counts.
	 */
	public static boolean isCGIParameter(String name) {
		try {
			// Locale.ROOT keeps the upper-casing free of locale rules. An unknown name makes
			// valueOf throw, which here means false.
			valueOf(name.toUpperCase(Locale.ROOT));
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
