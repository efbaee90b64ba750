package oracle.dbtools.conf.fs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Global settings of a configuration folder, read from {@code <folder>/global/settings.xml} (a
 * legacy home has {@code <folder>/defaults.xml} instead). The overrides win over the file; a
 * setting in neither is looked up in the wallet. {@link #set} and {@link #remove} write the file.
 */
public class LocalConfiguration implements Configuration {

	public LocalConfiguration(Log log, Path folder, Wallet wallet, Map<String, String> overrides)
			throws IOException {
		this.log = log;
		this.wallet = wallet;
		this.overrides = overrides;
		Path legacyFile = folder.resolve(LEGACY_SETTINGS);
		Path file = folder.resolve(GLOBAL_SETTINGS);
		this.file = !Files.isRegularFile(file) && Files.isRegularFile(legacyFile) ? legacyFile : file;
		// A missing file gives empty settings; the first set or remove creates the file.
		this.settings = Files.isRegularFile(this.file) ? ConfigurationMap.read(this.file) : ConfigurationMap.empty();
	}

	@Override
	public String get(String name) {
		String value = overrides.get(name);
		if (null == value) {
			value = settings.get(name);
		}
		// The wallet is consulted only when neither the overrides nor the file has the name, so a
		// file value hides a wallet secret of the same name.
		if (null == value && null != wallet) {
			char[] secret = wallet.getSecret(name);
			value = null == secret ? null : new String(secret);
		}
		return value;
	}

	@Override
	public Iterable<String> propertyNames() {
		// Wallet names are never listed. The set is sorted and drops names that appear in both the
		// overrides and the file.
		Set<String> names = new TreeSet<>(overrides.keySet());
		settings.propertyNames().forEach(names::add);
		return names;
	}

	/**
	 * Removes the setting from the settings file.
	 */
	public synchronized void remove(String name) throws IOException {
		// Each change starts from the current settings and rewrites the whole file. Synchronizing
		// keeps two changes from starting from the same settings and losing one of them.
		write(settings.modify().remove(name).build());
	}

	/**
	 * Sets the setting in the settings file, creating the file when there is none.
	 */
	public synchronized void set(String name, String value) throws IOException {
		write(settings.modify().add(name, value).build());
	}

	private void write(ConfigurationMap modified) throws IOException {
		Files.createDirectories(file.getParent());
		try (InputStream in = modified.asInputStream()) {
			Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
		}
		log.fine("Wrote " + file);
		// Settings are replaced only after the file is written, so a failed write leaves the
		// in-memory settings unchanged.
		settings = modified;
	}

	private final Path file;
	private final Log log;
	private final Map<String, String> overrides;
	/**
	 * The field is volatile so that get, which takes no lock, sees the result of the latest write.
	 */
	private volatile ConfigurationMap settings;
	private final Wallet wallet;

	private static final String GLOBAL_SETTINGS = "global/settings.xml";
	private static final String LEGACY_SETTINGS = "defaults.xml";
}
