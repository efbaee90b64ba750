package oracle.dbtools.common.util;

import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Maps URIs onto paths of a file system.
 */
public final class PathURIs {

	private PathURIs(FileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	/**
	 * @param fileSystem The file system; null for the default one
	 */
	public static PathURIs using(FileSystem fileSystem) {
		return new PathURIs(fileSystem == null ? FileSystems.getDefault() : fileSystem);
	}

	/**
	 * @return The path the URI names: a URI without scheme is a path, a URI with the scheme of the
	 *         file system (e.g. "file") is its path; any other URI gives an empty result
	 */
	public Optional<Path> of(URI uri) {
		if (uri == null) {
			return Optional.empty();
		}
		String scheme = uri.getScheme();
		if (scheme == null) {
			// Without a scheme the URI's path text is used as is, so "conf/a.xml" stays a relative
			// path.
			return Optional.of(fileSystem.getPath(uri.getPath()));
		}
		if (scheme.equalsIgnoreCase(fileSystem.provider().getScheme())) {
			// The default provider's getPath(URI) always gives a path of the default file system.
			// Another file system using the "file" scheme therefore looks the path text up itself.
			if (fileSystem == FileSystems.getDefault() || !"file".equalsIgnoreCase(scheme)) {
				return Optional.of(fileSystem.provider().getPath(uri));
			}
			return Optional.of(fileSystem.getPath(uri.getPath()));
		}
		// A different scheme, e.g. "http", gives no path.
		return Optional.empty();
	}

	private final FileSystem fileSystem;
}
