package oracle.dbtools.common.reflect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.StandardLocation;

/**
 * Gives the files of each location (class output, source output ...) of an annotation processing
 * run.
 */
public interface FileResourceFactoryFactory {

	FileResourceFactory factoryFor(StandardLocation location);

	/**
	 * @return Files under the root folder, the same for every location
	 */
	static FileResourceFactoryFactory using(final Path root) {
		// The location is ignored, so all outputs share one folder: a/b/C.class goes to
		// root/a/b/C.class.
		return location -> path -> new PathResource(root.resolve(path), path);
	}

	/** A file of a folder. */
	final class PathResource implements FileResource {
		PathResource(Path file, String path) {
			this.file = file;
			this.path = path;
		}

		@Override
		public boolean delete() {
			try {
				// This gives false both for a missing file and for one that could not be deleted.
				return Files.deleteIfExists(file);
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		public boolean exists() {
			return Files.exists(file);
		}

		@Override
		public InputStream inputStream() throws IOException {
			return Files.newInputStream(file);
		}

		@Override
		public long lastModified() {
			try {
				// A value of 0 stands for a missing or unreadable file.
				return exists() ? Files.getLastModifiedTime(file).toMillis() : 0L;
			} catch (IOException e) {
				return 0L;
			}
		}

		@Override
		public OutputStream outputStream() throws IOException {
			// Parent folders are made first, and toAbsolutePath gives a bare file name a parent to
			// create.
			Files.createDirectories(file.toAbsolutePath().getParent());
			// An existing file is truncated and overwritten.
			return Files.newOutputStream(file);
		}

		@Override
		public String path() {
			return path;
		}

		private final Path file;
		private final String path;
	}
}
