package oracle.dbtools.rest.metadata.catalog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The links of the metadata catalog. Each is relative to the root of the schema the request was
 * mapped to (its context and servlet paths), where the catalog, the OpenAPI catalog and the services
 * stand side by side: an item's metadata is its collection's metadata path followed by {@code item}.
 */
class CatalogHyperlinks {

	private static final String CATALOG = "metadata-catalog/";

	private static final String ITEM = "item";

	String metadataCatalog() {
		return CATALOG;
	}

	String metadataCatalog(String path, boolean isItem) {
		// For a path "/hr/emp/" that is an item, this gives "metadata-catalog/hr/emp/item".
		return CATALOG + relative(path) + (isItem ? ITEM : "");
	}

	String openApiCatalog(String basePath) {
		return "open-api-catalog/" + relative(basePath);
	}

	String describes(String path) {
		return relative(path);
	}

	/**
	 * @return the collection path whose item the path describes, null when it is no item's
	 */
	String isItemMetadata(String path) {
		// The slash before the suffix is kept: "/hr/emp/item" gives "/hr/emp/", while "/hr/emp"
		// and "/hr/emp/items" give null.
		return path.endsWith("/" + ITEM) ? path.substring(0, path.length() - ITEM.length()) : null;
	}

	/**
	 * @return the request as seen from the schema's root, so the catalog's links resolve against it
	 */
	static HttpServletRequest root(HttpServletRequest request) {
		return new HttpServletRequestWrapper(request) {
			@Override
			public StringBuffer getRequestURL() {
				StringBuffer url = request.getRequestURL();
				url.setLength(url.length() - request.getRequestURI().length());
				return url.append(request.getContextPath()).append(request.getServletPath()).append('/');
			}
		};
	}

	private static String relative(String path) {
		// Leading slashes are removed so the link resolves below the schema root, not at the
		// host's root: "//emp/" gives "emp/".
		return path == null ? "" : path.replaceFirst("^/+", "");
	}
}
