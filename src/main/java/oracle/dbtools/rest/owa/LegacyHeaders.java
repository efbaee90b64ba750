/*
 * Builds the X-APEX-prefixed headers from a servlet request: method, base URL, context-relative
 * path with query, remote address and request charset. The result is an immutable multimap that
 * OracleWebAgent.headers passes into OWAHeaders alongside the user name and cookie headers.
 */
package oracle.dbtools.rest.owa;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.plugin.api.collections.MultiMap;

class LegacyHeaders {

	static MultiMap<String, String> legacyHeaders(HttpServletRequest request) {
		try {
			final ImmutableMultiMap.Builder<String, String> legacyHeaders = Immutables.multiMaps().builder();
			final String mediaType = request.getHeader(HttpHeader.CONTENT_TYPE.text());
			final String method = request.getMethod();
			final String remoteAddress = request.getRemoteAddr();
			
			ContentType contentType = null;
			// The charset starts as the default text encoding and is replaced only when the
			// Content-Type header carries a charset parameter.
			String charset = Text.defaultEncoding();
			
			if (null != mediaType) {
				contentType = ContentType.contentType(mediaType);
				final String charsetParameter = contentType.parameter("charset");
				if (null != charsetParameter) {
					contentType = contentType.removeParameter("charset");
					charset = charsetParameter;
				}
			}

			

			legacyHeaders.add(METHOD, method);
			
			final URI baseUri = new URI(request.getScheme(), 
				null, 
				request.getServerName(), 
				standardPort(request), 
				request.getContextPath(), 
				null, 
				null);
			
			// A trailing slash is appended unless the context path is exactly "/".
			final String base = "/".equals(request.getContextPath()) 
				? baseUri.toString() 
				: baseUri.toString() + '/';
			
			legacyHeaders.add(BASE, base);
			
			String path = request.getRequestURI();
			
			// Makes the path context-relative, e.g. URI /ords/x/y with context /ords and query a=1
			// becomes /x/y?a=1, then x/y?a=1 once leading slashes are stripped.
			path = path.substring(request.getContextPath().length());
			
			final String queryString = request.getQueryString();
			
			if (null != queryString) {
				path += '?' + queryString;
			}
			
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			
			
			legacyHeaders.add(PATH, path);
			
			legacyHeaders.add(REMOTE_ADDRESS, remoteAddress);
			
			legacyHeaders.add(CHARSET, charset);
			
			return legacyHeaders.build();
		} catch (URISyntaxException e) {
			// The URI constructor's checked URISyntaxException is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Returns -1 for http on 80 or https on 443 (scheme matched case-insensitively), otherwise the
	 * real server port.
	 */
	private static int standardPort(final HttpServletRequest req) {
		int serverPort = req.getServerPort();
		
		if ("http".equalsIgnoreCase(req.getScheme()) && 80 == serverPort || 
				"https".equalsIgnoreCase(req.getScheme()) && 443 == serverPort) {
				serverPort = -1;
			}
		
		return serverPort;
	}

	private static final String _PREFIX = "X-APEX-";
	private static final String BASE = _PREFIX + "BASE";
	private static final String CHARSET = _PREFIX + "CHARSET";
	private static final String METHOD = _PREFIX + "METHOD";
	private static final String PATH = _PREFIX + "PATH";
	private static final String REMOTE_ADDRESS = _PREFIX + "REMOTE-ADDRESS";

}
