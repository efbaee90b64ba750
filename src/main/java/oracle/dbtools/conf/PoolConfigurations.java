/*
 * Maps pool names to settings files under the configuration folder's databases directory.
 * Subfolders holding a pool.xml are listed as pools, and each is read on demand as a
 * ConfigurationMap. Without a configuration folder the set is empty and every name is absent.
 * update makes the folder mirror a given set of configurations by deleting the files of dropped
 * pools and rewriting the rest.
 */
package oracle.dbtools.conf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.common.config.Configurations;
import oracle.dbtools.common.config.MutableConfigurations;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The pools of the configuration folder as named configurations: {@code databases/<name>/pool.xml}.
 */
@Provides
public class PoolConfigurations implements MutableConfigurations {

	@Inject
	public PoolConfigurations(ConfigurationContext context) {
		// A null folder makes databases null, which iterator and file treat as having no pools.
		this.databases = context.folder() == null ? null : context.folder().resolve("databases");
	}

	@Override
	public Iterator<String> iterator() {
		List<String> names = new ArrayList<>();
		if (databases != null && Files.isDirectory(databases)) {
			try (DirectoryStream<Path> pools = Files.newDirectoryStream(databases)) {
				for (Path pool : pools) {
					// A subfolder without pool.xml is skipped, and so is a plain file, since
					// nothing resolves beneath it.
					if (Files.isRegularFile(pool.resolve(POOL_FILE))) {
						names.add(pool.getFileName().toString());
					}
				}
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return names.iterator();
	}

	@Override
	public boolean exists(String name) {
		return file(name) != null && Files.isRegularFile(file(name));
	}

	@Override
	public Configuration get(String name) {
		if (!exists(name)) {
			return null;
		}
		try {
			return ConfigurationMap.read(file(name));
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@Override
	public Configuration get(Object key) {
		return get(String.valueOf(key));
	}

	/**
	 * Writes each of the configurations as its pool's {@code pool.xml}, and removes the
	 * {@code pool.xml} of the pools that are not among them.
	 */
	@Override
	public void update(Configurations configurations) throws IOException {
		for (String name : this) {
			if (!configurations.exists(name)) {
				// Deletes only pool.xml; the pool's folder stays.
				Files.delete(file(name));
			}
		}
		for (String name : configurations) {
			Path file = file(name);
			Files.createDirectories(file.getParent());
			// Each configuration is copied through a ConfigurationMap, so it is written in that
			// XML format sorted by name; REPLACE_EXISTING overwrites the old file.
			try (InputStream in = ConfigurationMap.builder().add(configurations.get(name)).build().asInputStream()) {
				Files.copy(in, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private Path file(String name) {
		// Names that are empty, hold a path separator or start with a dot get no file, so a name
		// like ../x cannot reach outside databases, and exists and get report it absent.
		return databases == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
				? null
				: databases.resolve(name).resolve(POOL_FILE);
	}

	private static final String POOL_FILE = "pool.xml";

	private final Path databases;
}
