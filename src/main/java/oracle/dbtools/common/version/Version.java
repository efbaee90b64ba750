/*
 * Loads version.properties from this class's package once, when the shared INSTANCE is created,
 * and answers the product name, abbreviation and version from the loaded entries; a key that is
 * not in the file gives null.
 */
package oracle.dbtools.common.version;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The product's name and version, read from the resource {@code version.properties} beside this
 * class.
 */
public final class Version {

	public static final Version INSTANCE = new Version();

	public String getProductName() {
		return props.getProperty("product.name");
	}

	public String getProductAbbreviation() {
		return props.getProperty("product.abbreviation");
	}

	public String getVersion() {
		return props.getProperty("product.version");
	}

	private Version() {
		try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
			props.load(in);
		} catch (IOException e) {
			// A read failure surfaces as an unchecked error while the class initialises INSTANCE.
			throw new UncheckedIOException(e);
		}
	}

	private final Properties props = new Properties();
}
