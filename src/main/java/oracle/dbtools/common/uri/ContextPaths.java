package oracle.dbtools.common.uri;

/**
 * Creates {@link ContextPath}s.
 */
public final class ContextPaths {

	public static ContextPaths instance() {
		return INSTANCE;
	}

	/**
	 * Normalizes the text to a leading slash and no trailing slash; null, "" and "/" give the root
	 * context.
	 */
	public ContextPath contextPath(String text) {
		// Surrounding whitespace is trimmed before the slashes are normalized.
		String path = null == text ? "" : text.trim();
		// All trailing slashes go: "ords//" becomes "ords", then "/ords". "/" becomes "", the
		// root.
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		// Inner slashes are left as they are.
		if (!path.isEmpty() && !path.startsWith("/")) {
			path = "/" + path;
		}
		return new ContextPath(path);
	}

	private ContextPaths() {
	}

	private static final ContextPaths INSTANCE = new ContextPaths();
}
