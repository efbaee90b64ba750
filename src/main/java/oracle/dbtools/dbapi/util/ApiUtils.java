package oracle.dbtools.dbapi.util;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.servlet.VersionedPlugins;

/**
 * Helpers of the database API's servlets.
 */
public final class ApiUtils {

	private ApiUtils() {
	}

	/**
	 * @return the {@code describedby} link of the request's resource: its path below the API
	 *         group, in the group's metadata catalog
	 */
	public static URI getDescribedByLink(HttpServletRequest req, VersionedPlugins versionedPlugins) {
		String path = UriRequest.uriRequest(req).getRawPathInfo();
		Object base = req.getAttribute(VersionedPlugins.BASE_PATH_ATTRIBUTE);
		// With base "/api" and path "/api/x/y", below is "/x/y". Without a matching base, "/x/y"
		// becomes "x/y" because the leading character is dropped.
		String below = base != null && path.startsWith(base.toString()) ? path.substring(base.toString().length())
				: path.substring(1);
		return versionedPlugins.versionedPlugin(req).metadataCatalogURI().resolve(URIs.create(below));
	}
}
