package oracle.dbtools.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Short forms of the file operations the program uses, for both {@link Path} and {@link File}.
 */
public final class Files {

	private Files() {
	}

	public static boolean exists(Path path) {
		// A null path counts as missing rather than throwing.
		return path != null && java.nio.file.Files.exists(path);
	}

	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	public static boolean isDirectory(Path path) {
		return path != null && java.nio.file.Files.isDirectory(path);
	}

	public static boolean isReadable(Path path) {
		return path != null && java.nio.file.Files.isReadable(path);
	}

	/**
	 * @return The file named by path; a relative path is taken from the working folder
	 */
	public static File file(String path) {
		// A relative path is resolved against the working folder at the time of the call.
		return new File(path).getAbsoluteFile();
	}

	public static File file(java.net.URI uri) {
		return new File(uri);
	}

	public static File file(File parent, String child) {
		return new File(parent, child);
	}

	public static InputStream inputStream(Path path) throws IOException {
		return java.nio.file.Files.newInputStream(path);
	}

	public static InputStream inputStream(File file) throws IOException {
		return inputStream(file.toPath());
	}

	/**
	 * Open the file for writing, replacing its content; missing parent folders are created.
	 */
	public static OutputStream outputStream(Path path) throws IOException {
		// Made absolute first, because a bare name such as "a.txt" has no parent of its own.
		Path parent = path.toAbsolutePath().getParent();
		if (parent != null) {
			mkdirs(parent);
		}
		// With default options the file is created or its old content truncated.
		return java.nio.file.Files.newOutputStream(path);
	}

	public static OutputStream outputStream(File file) throws IOException {
		return outputStream(file.toPath());
	}

	/**
	 * @return A UTF-8 reader of the file
	 */
	public static Reader reader(Path path) throws IOException {
		return new BufferedReader(java.nio.file.Files.newBufferedReader(path, StandardCharsets.UTF_8));
	}

	public static Path mkdirs(Path folder) throws IOException {
		// Succeeds when the folder already exists.
		return java.nio.file.Files.createDirectories(folder);
	}

	public static Path createFile(Path path) throws IOException {
		// Fails when the file already exists.
		return java.nio.file.Files.createFile(path);
	}

	public static void delete(Path path) throws IOException {
		// Throws when the path is missing.
		java.nio.file.Files.delete(path);
	}
}
