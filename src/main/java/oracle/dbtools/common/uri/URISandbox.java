package oracle.dbtools.common.uri;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Resolves relative references against a base URI, and refuses those that land outside the base
 * (e.g. through "..").
 */
public final class URISandbox {

	private URISandbox(URI base) {
		// The base is normalized once, so dot segments in the base do not upset the prefix test
		// below.
		this.base = base.normalize();
	}

	public static URISandbox sandbox(URI base) {
		return new URISandbox(base);
	}

	/**
	 * @return The reference resolved against the base, or null when it is not a valid reference
	 *         or leaves the base
	 */
	public URI uri(String reference) {
		final URI resolved;
		try {
			// The reference is used only as a path component, so the constructor quotes characters
			// that are illegal in a path rather than reading them as a query or fragment.
			resolved = base.resolve(new URI(null, null, reference, null)).normalize();
		} catch (URISyntaxException | IllegalArgumentException e) {
			return null;
		}
		final String basePath = base.getPath() == null ? "" : base.getPath();
		// The trailing slash keeps base /a/b from admitting /a/bc.
		final String prefix = basePath.isEmpty() || basePath.endsWith("/") ? basePath : basePath + "/";
		final String path = resolved.getPath();
		// Dot segments that normalize cannot remove, such as a leading "..", are refused, as are
		// results without a path.
		if (path == null || !(path.equals(basePath) || path.startsWith(prefix)) || path.contains("/../") || path.endsWith("/..")) {
			return null;
		}
		return resolved;
	}

	@Override
	public String toString() {
		return "URISandbox [" + base + "]";
	}

	private final URI base;
}
