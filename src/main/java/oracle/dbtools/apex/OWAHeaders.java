package oracle.dbtools.apex;

import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.cookies.HttpCookieHeaders;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 *  Simple class that can handle the building of the OWA header values. Cookie headers are passed through
 *  the configured cookie pattern filters.
 *
 */
public class OWAHeaders {

    private final HttpCookieHeaders cookieHeaders; // for applying cookie pattern filters
    private final String databaseUser;
    private final MultiMap<String, String> extraHeaders; // extra data from filters


    public OWAHeaders(final String databaseUser, final MultiMap<String, String> extraHeaders, final HttpCookieHeaders cookieHeaders) {
        this.databaseUser = databaseUser;
        this.extraHeaders = extraHeaders;
        this.cookieHeaders = cookieHeaders;

    }

    @SuppressWarnings ("unchecked")
    public OWAHeaders(final String databaseUser, final MultiMap<String, String> extraHeaders) {
        this(databaseUser, extraHeaders, new HttpCookieHeaders(ConfigurationMap.empty()));
    }

    /**
     * Builds up the header data and returns a Headers object that is ready for
     * injection into an OWA call
     * @param req the incoming request
     * @return the OWA headers for the request
     */
    public OWA.Headers getHeaders(final HttpServletRequest req) {

        OWA.Headers owaHeaders = new OWA.Headers();

        // --- Standard Headers ---
        // make it possible for applications to access user and remote user name info
        String headerName = null;
        String remoteUser = req.getRemoteUser();
        // fall back to the database user when the request is not authenticated
        owaHeaders.setHeader("REMOTE_IDENT", remoteUser);
        // REMOTE_IDENT keeps the raw value, so it stays null for unauthenticated requests while
        // REMOTE_USER falls back to the database user.
        owaHeaders.setHeader("REMOTE_USER", remoteUser == null
                ? databaseUser
                : remoteUser);
        // Copy the request headers that are not CGI parameters. The CGI headers set afterwards
        // override any conflicting data.
        @SuppressWarnings ("unchecked")
        final Enumeration<?> headers = req.getHeaderNames();
        // Request headers go in first so that the fixed CGI values set below replace any request
        // header of the same name.
        while (headers.hasMoreElements()) {
            headerName = (String)headers.nextElement();
            // Headers whose names are CGI parameters are skipped here because the CGI block below
            // sets them.
            if (!OWACGIParameters.isCGIParameter(headerName)) {
                // for every possible header name add all of its values
                for (@SuppressWarnings ("unchecked")
                final Enumeration<String> values = req.getHeaders(headerName); values.hasMoreElements();) {
                    // Every Cookie header value goes through the configured cookie pattern
                    // filters, the same as HTTP_COOKIE below.
                    if (HttpHeader.COOKIE.matches(headerName)) {
                        // addHeader keeps repeated headers, so a header sent twice yields two
                        // entries.
                        owaHeaders.addHeader(headerName, cookieHeaders.filter(values.nextElement()));
                    } else {
                        owaHeaders.addHeader(headerName, values.nextElement());
                    }
                }
            }
        }
        owaHeaders.setHeader("APEX_LISTENER_VERSION", Version.INSTANCE.getVersion());
        owaHeaders.setHeader("DAD_NAME", "");
        owaHeaders.setHeader("DOC_ACCESS_PATH", "");
        owaHeaders.setHeader("DOCUMENT_TABLE", "");
        owaHeaders.setHeader("GATEWAY_IVERSION", "3"); // TODO: Dynamic?
        owaHeaders.setHeader("GATEWAY_INTERFACE", "CGI/1.1");
        owaHeaders.setHeader("HTTP_ACCEPT", req.getHeader(HttpHeader.ACCEPT.text()));
        owaHeaders.setHeader("HTTP_ACCEPT_ENCODING", req.getHeader(HttpHeader.ACCEPT_ENCODING.text()));
        owaHeaders.setHeader("HTTP_ACCEPT_LANGUAGE", req.getHeader(HttpHeader.ACCEPT_LANGUAGE.text()));
        owaHeaders.setHeader("HTTP_ACCEPT_CHARSET", req.getHeader(HttpHeader.ACCEPT_CHARSET.text()));
        // Only the first Cookie header is read here, after filtering, while the loop above passes
        // every value on.
        owaHeaders.setHeader("HTTP_COOKIE", cookieHeaders.filter(req.getHeader(HttpHeader.COOKIE.text())));
        owaHeaders.setHeader("HTTP_IF_MODIFIED_SINCE", req.getHeader(HttpHeader.IF_MODIFIED_SINCE.text()));
        owaHeaders.setHeader("HTTP_IF_NONE_MATCH", req.getHeader(HttpHeader.IF_NONE_MATCH.text()));
        // if a non-standard port is used, we provide the full name
        if (isStandardPort(req)) {
            owaHeaders.setHeader("HTTP_HOST", req.getServerName());
        } else {
            // A non-standard port is appended to the host, for example server name "host" on port
            // 8080 gives "host:8080".
            owaHeaders.setHeader("HTTP_HOST", req.getServerName() + ":" + req.getServerPort());
        }
        owaHeaders.setHeader("HTTP_ORACLE_ECID", ""); // TODO: Grab
        // An unknown port (-1) is reported as 443 for secure requests and 80 otherwise.
        owaHeaders.setHeader("HTTP_PORT", "" + normalizePort(req));
        owaHeaders.setHeader("HTTP_REFERER", req.getHeader("referer"));
        owaHeaders.setHeader("HTTP_USER_AGENT", req.getHeader("user-agent"));
        owaHeaders.setHeader("PATH_ALIAS", " ");
        // last path segment of the request URI, including the leading slash
        owaHeaders.setHeader("PATH_INFO", req.getRequestURI().substring(req.getRequestURI().lastIndexOf("/")));
        owaHeaders.setHeader("PLSQL_GATEWAY", "WebDb");
        owaHeaders.setHeader("QUERY_STRING", req.getQueryString());
        owaHeaders.setHeader("REMOTE_ADDR", req.getRemoteAddr());
        owaHeaders.setHeader("REQUEST_CHARSET", "AL32UTF8");
        owaHeaders.setHeader("REQUEST_IANA_CHARSET", Text.defaultEncoding());
        owaHeaders.setHeader("REQUEST_METHOD", req.getMethod());
        owaHeaders.setHeader("REQUEST_PROTOCOL", req.getScheme());
        owaHeaders.setHeader("REQUEST_SCHEME", req.getScheme());
        // This is the URI up to the last slash, without that slash. For "/ords/f" it gives
        // "/ords", and for "/f" it gives "".
        owaHeaders.setHeader("SCRIPT_NAME", req.getRequestURI().substring(0, req.getRequestURI().lastIndexOf("/")));
        // equivalent of req.getServletPath()? 
        owaHeaders.setHeader("SCRIPT_PREFIX", "");
        owaHeaders.setHeader("SERVER_NAME", req.getServerName()); // PORT here?
        owaHeaders.setHeader("SERVER_PORT", "" + normalizePort(req));
        owaHeaders.setHeader("SERVER_PROTOCOL", req.getProtocol());
        owaHeaders.setHeader("SERVER_SOFTWARE", "Mod-Apex");
        owaHeaders.setHeader("WEB_AUTHENT_PREFIX", " ");

        // try to add extra headers but guard against existing items also being mapped in the CGI headers. In this case, they will be ignored, while the other headers
        // will still be added
        if (!NullOrEmpty.nullOrEmpty(extraHeaders)) {
            for (final Map.Entry<String, String> header : extraHeaders.entries()) {
                final String extraHeaderName = header.getKey();
                if (!OWACGIParameters.isCGIParameter(extraHeaderName)) {
                    // setHeader replaces earlier values, so when a key repeats in the multimap the
                    // last entry wins.
                    owaHeaders.setHeader(extraHeaderName, header.getValue());
                }
            }
        }

        return owaHeaders;

    }

    private static boolean isStandardPort(final HttpServletRequest req) {
        final int serverPort = req.getServerPort();

        // The port counts as standard when it is unknown (-1), when it is 443 on a secure request,
        // or when it is 80.
        return ((-1 == serverPort) || (req.isSecure() && (serverPort == 443)) || (serverPort == 80)); // port 80 counts as standard even for secure requests
    }

    private static int normalizePort(final HttpServletRequest req) {
        final int serverPort = req.getServerPort();

        if (-1 == serverPort) {
            if (req.isSecure()) {
                return 443;
            } else {
                return 80;
            }
        } else {
            return serverPort;
        }
    }

}
