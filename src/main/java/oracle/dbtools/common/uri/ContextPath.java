package oracle.dbtools.common.uri;

import java.nio.file.Path;

/**
 * A servlet context path, such as {@code /ords}; the root context is the empty path.
 */
public final class ContextPath {

	ContextPath(String path) {
		this.path = path;
	}

	/**
	 * Resolves the folder named after this context path under {@code folder}: {@code /ords} gives
	 * {@code folder/ords}; the root context gives {@code folder} itself.
	 */
	public Path resolve(Path folder) {
		// Non-empty paths from ContextPaths start with "/", which substring(1) drops. "/a/b" gives
		// folder/a/b.
		return path.isEmpty() ? folder : folder.resolve(path.substring(1));
	}

	@Override
	public String toString() {
		return path;
	}

	private final String path;
}
