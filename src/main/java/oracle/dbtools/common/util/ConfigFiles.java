package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Reads and writes configuration files: Java properties in XML form when the file name ends
 * with ".xml", else the plain properties form.
 */
public final class ConfigFiles {

	private ConfigFiles() {
	}

	public static Properties load(Properties props, Path file) throws IOException {
		try (InputStream in = Files.inputStream(file)) {
			if (isXml(file)) {
				props.loadFromXML(in);
			} else {
				props.load(in);
			}
		}
		return props;
	}

	public static void save(Properties props, Path file) throws IOException {
		try (OutputStream out = Files.outputStream(file)) {
			if (isXml(file)) {
				// With a null comment, no comment line is written to the file.
				props.storeToXML(out, null);
			} else {
				props.store(out, null);
			}
		}
	}

	private static boolean isXml(Path file) {
		Path name = file.getFileName();
		// getFileName() is null for a root path. The test ignores case, so "A.XML" is read as XML
		// too.
		return name != null && name.toString().toLowerCase().endsWith(".xml");
	}
}
