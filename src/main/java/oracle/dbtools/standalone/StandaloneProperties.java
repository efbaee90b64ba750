package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.dbtools.common.util.SortedProperties;

/**
 * Reads and writes the legacy {@code standalone/standalone.properties} file.
 */
class StandaloneProperties {

	private static final StandaloneProperties INSTANCE = new StandaloneProperties();

	static StandaloneProperties instance() {
		return INSTANCE;
	}

	/**
	 * @return the properties of the file, empty if it does not exist
	 */
	Properties read(Path file) throws IOException {
		Properties props = new SortedProperties();
		if (Files.isRegularFile(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				props.load(in);
			}
		}
		return props;
	}

	/**
	 * Writes only the standalone properties ({@code jetty.*}, {@code ssl.*}, {@code standalone.*}),
	 * so the system properties merged into the given set are not stored.
	 */
	void write(Properties props, Path file) throws IOException {
		Properties stored = new SortedProperties();
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith("jetty.") || name.startsWith("ssl.") || name.startsWith("standalone.")) {
				stored.setProperty(name, props.getProperty(name));
			}
		}
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		try (OutputStream out = Files.newOutputStream(file)) {
			stored.store(out, null);
		}
	}
}
