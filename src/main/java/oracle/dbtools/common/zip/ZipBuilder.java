package oracle.dbtools.common.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a zip archive in memory, one entry at a time.
 */
public final class ZipBuilder {

	private ZipBuilder() {
	}

	public static ZipBuilder builder() {
		return new ZipBuilder();
	}

	/**
	 * Add an entry with the rest of the content; the content stream is read, not closed.
	 */
	public ZipBuilder addEntry(String name, InputStream content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		// Null content gives an empty entry. A name already added makes putNextEntry fail.
		if (content != null) {
			content.transferTo(zip);
		}
		zip.closeEntry();
		return this;
	}

	/**
	 * @return The archive's bytes; no entry may be added after this
	 */
	public InputStream build() throws IOException {
		// Closing writes the archive's central directory, so the bytes are complete only after
		// this. Later addEntry calls fail.
		zip.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	/**
	 * Must stay after bytes, which it wraps; field initializers run in order.
	 */
	private final ZipOutputStream zip = new ZipOutputStream(bytes);
}
