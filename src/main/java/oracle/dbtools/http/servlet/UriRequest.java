package oracle.dbtools.http.servlet;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.URIs;

/**
 * The URI parts of a request.
 */
public final class UriRequest {

    public static UriRequest uriRequest(HttpServletRequest request) {
        return new UriRequest(request);
    }

    private UriRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * @return the full URI of the request, query string included
     */
    public URI getURI() {
        return URIs.uri(request);
    }

    /**
     * @return the decoded path below the servlet path, "/" when there is none
     */
    public String getPathInfo() {
        String path = request.getPathInfo();
        return path == null ? "/" : path;
    }

    /**
     * @return the path below the context and servlet paths as the client sent it (not decoded),
     *         "/" when there is none
     */
    public String getRawPathInfo() {
        String uri = request.getRequestURI();
        // The context and servlet path lengths are cut off the raw URI. With context "/ords" and
        // servlet "/x", "/ords/x/a%20b" gives "/a%20b".
        int prefix = request.getContextPath().length() + request.getServletPath().length();
        // A URI shorter than the prefix gives "/" rather than throwing.
        String path = prefix <= uri.length() ? uri.substring(prefix) : "";
        return path.isEmpty() ? "/" : path;
    }

    /**
     * @return the location, relative to the request's URI (query string left out), as an
     *         absolute URI
     */
    public String resolveLocation(String location) {
        // Resolution is against the URL without its query, so "b" resolved from ".../a/c" gives
        // ".../a/b".
        return URIs.create(request.getRequestURL().toString()).resolve(location).toString();
    }

    /**
     * @return the request's URI, query string left out, as an absolute URI
     */
    public String getAbsoluteLocation() {
        return request.getRequestURL().toString();
    }

    private final HttpServletRequest request;
}
