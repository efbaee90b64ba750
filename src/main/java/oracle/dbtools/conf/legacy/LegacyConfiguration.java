package oracle.dbtools.conf.legacy;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The legacy configuration layout: a home holding {@code defaults.xml}, the pool files
 * {@code conf/<pool>.xml} and {@code standalone/standalone.properties}.
 */
public final class LegacyConfiguration {

	/**
	 * Accepts the pool settings files of a legacy {@code conf} folder: regular {@code .xml} files.
	 */
	public static final DirectoryStream.Filter<Path> IS_CONFIGURATION_FILE = path -> Files.isRegularFile(path)
			&& path.getFileName().toString().endsWith(".xml");

	/**
	 * The class only holds constants and is never instantiated.
	 */
	private LegacyConfiguration() {
	}
}
