package oracle.dbtools.conf;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.servlet.ServletContext;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.uri.ContextPath;
import oracle.dbtools.common.uri.ContextPaths;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.PathURIs;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebClients;

/**
 * Configuration resolution context.
 */
public class ConfigurationContext {

	/**
	 * Indicates how configuration settings are resolved.
	 */
	public static enum ConfigurationState {

		/**
		 * Precedence in state() and in the loader is REMOTE, then LOCAL, then LEGACY; NONE means
		 * only the overrides apply.
		 */
		LEGACY, LOCAL, NONE, REMOTE

	}

	/**
	 * Builder for {@link ConfigurationContext}.
	 */
	public static class Builder {

		public ConfigurationContext build() {
			Wallet wallet = this.wallet;
			// A wallet is looked up only when none was given and a file home exists; a local home
			// wins over a legacy one.
			if (null == wallet && (null != legacy || null != local)) {
				Path path = null != local ? local : legacy;
				Path walletFolder = path.resolve(DEFAULT_WALLET_LOCATION);
				Path walletFile = walletFolder.resolve("cwallet.sso");
				Path secretsWallet = null != secrets ? secrets.resolve(DEFAULT_SECRET_WALLET) : null;

				// A wallet in the secrets folder takes precedence over the one in the home. A read
				// failure is only logged and leaves the wallet null, so build still returns a
				// context.
				if (null != secretsWallet && Files.exists(secretsWallet)) {
					try {
						wallet = readWallet(secretsWallet);
					} catch (IOException e) {
						log.severe("Error reading wallet: " + secretsWallet);
						log.severe(e);
					}
				} else if (Files.exists(walletFile)) {
					try {
						// The home wallet is detected by its cwallet.sso file, but the whole
						// folder is read.
						wallet = readWallet(walletFolder);
					} catch (IOException e) {
						log.severe("Error reading wallet: " + walletFolder.toAbsolutePath());
						log.severe(e);
					}
				}
			}

			return new ConfigurationContext(this.log, this.webClients, this.fileSystem, this.legacy, this.local,
					this.secrets, this.remote, wallet, this.overrides);
		}

		public Builder fileSystem(FileSystem fileSystem) {
			this.fileSystem = fileSystem;

			this.pathURIs = PathURIs.using(fileSystem);

			return this;
		}

		/**
		 * Choosing a legacy home clears local and remote, so the last call among legacy() and the
		 * using() methods wins. The stored path is resolved against the context path, while the
		 * file system comes from the unresolved path.
		 */
		public Builder legacy(Path legacy, ContextPath contextPath) {
			this.legacy = legacy;
			if (null == legacy) {
				fileSystem = null;
			} else {
				this.legacy = contextPath.resolve(legacy);
				fileSystem = legacy.getFileSystem();
				local = null;
				remote = null;
			}
			return this;
		}

		public Builder log(Log log) {
			this.log = log;

			return this;
		}

		public Builder override(Map<String, String> properties) {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				String name = entry.getKey();
				String value = entry.getValue();

				override(name, value);
			}

			return this;
		}

		/**
		 * @param name
		 * @param value
		 * @return {@code this}
		 * @see Builder#overrides
		 */
		public Builder override(String name, String value) {
			overrides.put(name, value);

			return this;
		}

		public Builder removeOverride(String name) {
			overrides.remove(name);

			return this;
		}

		/**
		 * Requires active configuration settings.
		 * 
		 * @param requireConfiguration
		 *            Require configuration
		 * @return {@code this}
		 */
		public Builder requireConfiguration(boolean requireConfiguration) {
			if (requireConfiguration) {
				return override(CONFIG_REQUIRED, Boolean.TRUE.toString());
			}

			return removeOverride(CONFIG_REQUIRED);
		}

		public Builder secrets(Path secrets) {
			this.secrets = secrets;

			return this;
		}

		/**
		 * The given properties are merged into the overrides first, replacing earlier values with
		 * the same name. Precedence is config.url, then config.dir, then homes set through the
		 * fluent API; with none of them and config.required true, this throws.
		 */
		public Builder using(ContextPath contextPath, Map<String, String> props)
				throws ConfigurationNotSpecifiedException {
			override(props);

			Map<String, String> properties = this.overrides;
			boolean configurationRequired = configurationRequired(properties);
			String cwdText = properties.get(CWD_PROP);
			String walletText = properties.get(CONFIG_WALLET_PROP);

			if (null != walletText) {
				// A wallet that cannot be read is only logged; resolution continues without it.
				Path walletFolder = absolutePath(cwdText, walletText);

				try {
					Wallet wallet = Wallet.read(walletFolder);

					wallet(wallet);
				} catch (IOException e) {
					log.severe("Error accessing wallet located at: " + walletFolder);
					log.severe(e);
				}
			}

			// Is remote path specified?

			String urlText = properties.get(CONFIG_URL_PROP);

			if (null != urlText) {
				URI uri = URIs.create(urlText);

				return using(uri);
			}

			// Is local path specified?

			String pathText = properties.get(CONFIG_DIR_PROP);

			if (null == pathText) {
				// Was a remote state specified using fluent API?

				if (null == remote) {
					// Was a legacy state specified using the fluent API?

					if (null == legacy && null == local) {
						if (configurationRequired) {
							throw new ConfigurationNotSpecifiedException(Version.INSTANCE);
						}

						// Clears the local home and file system, leaving a NONE state driven only
						// by the overrides.
						return using((Path) null);
					}

					return this;
				}

				return using(remote);
			}

			Path path = absolutePath(cwdText, pathText);

			return legacy(path, contextPath);
		}

		/**
		 * Uses local configuration data.
		 * <p>
		 * This sets the {@linkplain #local} configuration data home used to
		 * access properties.
		 * </p>
		 * 
		 * @param path
		 *            Local configuration data home
		 * @return {@code this}
		 */
		public Builder using(Path path) {
			// A non-null local home clears remote and legacy; null clears only the local home and
			// the file system.
			local = path;

			if (null == path) {
				fileSystem(null);
			} else {
				fileSystem(path.getFileSystem());

				remote = null;
				legacy = null;
			}

			return this;
		}

		/**
		 * Uses the configuration specified by the servlet context parameters
		 * and the given properties.
		 * 
		 * @param servletContext
		 * @param properties
		 * @return This builder
		 * @throws ConfigurationNotSpecifiedException
		 */
		public Builder using(ServletContext servletContext, Properties properties)
				throws ConfigurationNotSpecifiedException {
			Map<String, String> env = Maps.asMap(properties);
			Map<String, String> ctx = Maps.asMap(servletContext);
			Map<String, String> merged = Maps.merge(ctx, env);

			return using(servletContext.getContextPath(), merged);
		}

		/**
		 * Uses the configuration specified by the given properties.
		 * 
		 * @param contextPath
		 * @param properties
		 * @return This builder
		 * @throws ConfigurationNotSpecifiedException
		 *             No configuration specified
		 */
		public Builder using(String contextPath, Map<String, String> properties)
				throws ConfigurationNotSpecifiedException {
			ContextPath ctxPath = ContextPaths.instance().contextPath(contextPath);

			return using(ctxPath, properties);
		}

		/**
		 * Uses the configuration specified by the given properties.
		 * 
		 * @param contextPath
		 * @param properties
		 * @return This builder
		 * @throws ConfigurationNotSpecifiedException
		 */
		public Builder using(String contextPath, Properties properties) throws ConfigurationNotSpecifiedException {
			Map<String, String> env = Maps.asMap(properties);

			return using(contextPath, env);
		}

		/**
		 * Uses configuration data from the specified, configuration resources
		 * home URI.
		 * 
		 * @see Configuration
		 * @param uri
		 *            Configuration data source
		 * @return This builder
		 */
		public Builder using(URI uri) {
			// A URI that maps to a file system path becomes a local home; any other URI is kept as
			// remote. A null URI changes nothing.
			if (null != uri) {
				Optional<Path> localFolder = pathURIs.of(uri);

				if (localFolder.isPresent()) {
					return using(localFolder.get());
				}

				remote = uri;
				local = null;
			}

			return this;
		}

		public Builder wallet(Wallet wallet) {
			this.wallet = wallet;

			return this;
		}

		public Builder webClients(WebClients webClients) {
			this.webClients = webClients;

			return this;
		}

		/**
		 * Without a working directory, the path is made absolute against the process directory and
		 * symlinks are followed; if the path does not exist, toRealPath fails and the path is
		 * returned as given. With one, e.g. cwd /opt/app and ../conf, the result is /opt/conf,
		 * normalized but not checked for existence.
		 */
		private Path absolutePath(String cwdText, String pathText) {
			if (null == cwdText) {
				Path path = path(pathText);

				try {
					return path.toAbsolutePath().normalize().toRealPath();
				} catch (IOException e) {
					return path;
				}
			}

			Path cwd = path(cwdText);
			Path path = cwd.resolve(pathText).normalize();

			return path;
		}

		private Builder() {
			overrides = new LinkedHashMap<>();
			pathURIs = PathURIs.using(null);
		}

		private boolean configurationRequired(Map<String, String> properties) {
			String text = properties.get(CONFIG_REQUIRED);

			// Only a case-insensitive "true" turns the requirement on.
			return null == text ? false : Boolean.valueOf(text);
		}

		private Path path(String pathText) {
			// Paths are created in the file system of the configured home; without one, the
			// default file system is used.
			Path path = null == fileSystem ? Paths.get(pathText) : fileSystem.getPath(pathText);
			return path;
		}

		/**
		 * Legacy configuration data home.
		 */
		private Path legacy;

		/**
		 * Local configuration data home.
		 */
		private Path local;

		/**
		 * Remote configuration data home.
		 */
		private URI remote;

		/**
		 * Configuration builder logger
		 */
		private Log log = FallbackLog.log();

		/**
		 * This is an optional, location where secrets are located that include
		 * things like wallet files.
		 */
		private Path secrets;

		/**
		 * Secure configuration wallet
		 */
		private Wallet wallet;

		/**
		 * Configuration parameter overrides
		 */
		private final Map<String, String> overrides;

		/**
		 * Web clients for holding shared agent and http state.
		 */
		private WebClients webClients = WebClients.getInstance();

		/**
		 * Resolve URIs
		 */
		private transient PathURIs pathURIs;

		/**
		 * Using the file system associated with the specified path.
		 */
		private FileSystem fileSystem = null;



	}

	private static final class ConfigurationLoader implements Callable<Configuration> {

		@Override
		public Configuration call() throws IOException {
			// The overrides alone serve as the configuration when no home is set. Otherwise the
			// home is chosen in the same order as state(), and the overrides are passed along.
			Configuration conf = ConfigurationMap.from(overrides);

			if (null != remote) {
				conf = new RemoteConfiguration(log, webClients, remote, wallet, overrides);
			} else if (null != local) {
				conf = new LocalConfiguration(log, local, wallet, overrides);
			} else if (null != legacy) {
				conf = new LocalConfiguration(log, legacy, wallet, overrides);
			}

			return conf;
		}

		/**
		 * Create a configuration loader.
		 * 
		 * @param webClients
		 *            Web clients for holding shared agent and http state.
		 * @param wallet
		 *            Configuration passwords
		 * @param local
		 *            Local configuration data home.
		 * @param log
		 *            Logger
		 * @param remote
		 *            remote configuration data home.
		 * @param legacy
		 *            Legacy configuration data home.
		 * @param overrides
		 *            Configuration overrides
		 */
		private ConfigurationLoader(WebClients webClients, Wallet wallet, Path local, Log log, URI remote, Path legacy,
				Map<String, String> overrides) {
			this.webClients = webClients;
			this.wallet = wallet;
			this.local = local;
			this.log = log;
			this.remote = remote;
			this.legacy = legacy;
			this.overrides = overrides;
		}

		private final Path legacy;
		private final Path local;
		private final Log log;
		private final Map<String, String> overrides;
		private final URI remote;
		private final Wallet wallet;
		/**
		 * Web clients, this contains the HTTP client.
		 */
		private final WebClients webClients;

	}

	/**
	 * Only file-backed contexts are rebuilt. The new context has its own loader, so settings are
	 * read again on the next globalSettings() call.
	 */
	public ConfigurationContext ensureLatest() {
		if (null != folder()) {
			ConfigurationContext latest = refresh();

			return latest;
		}

		return this;
	}

	/**
	 * Gets the prime file system home of the configuration resources.
	 * <p>
	 * For {@link ConfigurationState#REMOTE}, the {@link #uri()} indicates the
	 * home of the configuration resources.
	 * </p>
	 * 
	 * @return The folder holding local configuration resources
	 */
	public Path folder() {
		switch (state()) {
		case LOCAL:
			return local;
		case LEGACY:
			return legacy;
		default:
			return null;
		}
	}

	/**
	 * Lazy loaded, global settings, built from configuration file in use.
	 * 
	 * @return Configuration
	 * @throws IOException
	 *             Configuration load error
	 */
	public Configuration globalSettings() throws IOException {
		try {
			// An IOException cause of UnrecoverableException is rethrown unwrapped so it matches
			// this method's throws clause; other causes propagate as they are.
			return conf.get();
		} catch (UnrecoverableException e) {
			Throwable cause = e.getCause();

			if (cause instanceof IOException) {
				throw (IOException) cause;
			}

			// Otherwise rethrow to propagate

			throw e;
		}
	}

	public boolean isLegacy() {
		return ConfigurationState.LEGACY == state();
	}

	public Log log() {
		return log;
	}

	public Builder modify() {
		Builder b = new Builder().log(this.log).using(this.local).using(this.remote).fileSystem(this.fileSystem)
				.wallet(this.wallet).secrets(this.secrets).webClients(this.webClients).override(this.overrides);

		// Assigned directly because legacy() would clear local and remote and resolve the path
		// against a context path a second time.
		b.legacy = this.legacy;

		return b;
	}

	/**
	 * Builds a new context for non remote configurations; a remote context
	 * is returned as is.
	 * 
	 * @return The refreshed context
	 */
	public ConfigurationContext refresh() {
		// A remote context is returned unchanged, together with its already loaded settings.
		if (null == remote) {
			return new ConfigurationContext(this.log, this.webClients, this.fileSystem, this.legacy, this.local,
					this.secrets, this.remote, this.wallet, this.overrides);
		}

		return this;
	}

	/**
	 * Resolves {@linkplain ContextPath#resolve(Path) contextual paths}.
	 * 
	 * @param contextPath
	 *            Contextual path
	 * @return The resolved folder path.
	 */
	public Path resolve(ContextPath contextPath) {
		if (null == legacy) {
			return folder();
		}

		// In legacy mode the context path is resolved from the parent of the legacy home, not from
		// the home itself.
		return contextPath.resolve(this.legacy.getParent());
	}

	/**
	 * Resolves secret
	 * 
	 * @param relativePath
	 *            Secrets path, this is a sub path to avoid root level security
	 * @return The resolved secrets path
	 */
	public Path resolveSecret(String relativePath) {
		if (null != secrets) {
			// Normalizing before the prefix check keeps ../ segments from leaving the secrets
			// folder: secrets /s with ../x gives /x, which is rejected. Null means no secrets
			// folder, a path outside it, or a missing file.
			Path resolved = secrets.resolve(relativePath).normalize();

			if (resolved.startsWith(secrets) && Files.exists(resolved)) {
				return resolved;
			}
		}

		return null;
	}

	/**
	 * Gets the state of the configuration, this indicates where configuration
	 * data is collected from. For {@link ConfigurationState#REMOTE}, the
	 * {@link #uri()} indicates the home of the configuration resources.
	 * 
	 * @return State
	 */
	public ConfigurationState state() {
		if (null != remote) {
			return ConfigurationState.REMOTE;
		} else if (null != local) {
			return ConfigurationState.LOCAL;
		} else if (null != legacy) {
			return ConfigurationState.LEGACY;
		} else {
			return ConfigurationState.NONE;
		}
	}

	/**
	 * WebPath to the configuration environment.
	 * 
	 * @return WebPath to the configuration resources.
	 */
	public URI uri() {
		return remote;
	}

	/**
	 * Gets the wallet used to configure passwords
	 */
	public Wallet wallet() {
		return wallet;
	}

	private ConfigurationContext(Log log, WebClients webClients, FileSystem fileSystem, Path legacy, Path local,
			Path secrets, URI remote, Wallet wallet, Map<String, String> overrides) {
		this.log = log;
		this.webClients = webClients;
		this.fileSystem = fileSystem;

		this.legacy = legacy;
		this.local = local;
		// Secrets are kept only for a local home; legacy and remote contexts have none, so
		// resolveSecret returns null for them.
		this.secrets = null == local ? null : secrets;
		this.remote = remote;
		this.wallet = wallet;
		this.overrides = overrides;

		// Each context has its own loader; the configuration is built on the first
		// globalSettings() call.
		this.conf = new AtomicLoader<>(
				new ConfigurationLoader(this.webClients, wallet, local, log, remote, legacy, overrides));
	}

	/**
	 * Argument used by JVM, {@code System} or {@code Extension} properties
	 * using the property, {@value #CONFIG_DIR_PROP}, to locate the
	 * configuration data.
	 */
	public static final String CONFIG_DIR_PROP = "config.dir";

	/**
	 * Property indicating that a configuration must be specified.
	 */
	public static final String CONFIG_REQUIRED = "config.required";

	/**
	 * Configuration settings URL.
	 */
	public static final String CONFIG_URL_PROP = "config.url";

	/**
	 * Wallet used to protect passwords held by the configuration resources.
	 */
	public static final String CONFIG_WALLET_PROP = "config.wallet";

	/**
	 * Current working directory property
	 */
	private static final String CWD_PROP = "user.dir";

	/**
	 * Default wallet to protect configurations
	 */
	private static final String DEFAULT_SECRET_WALLET = "global.wallet";

	/**
	 * Default wallet location for configuration data
	 */
	private static final String DEFAULT_WALLET_LOCATION = "global/wallet/";

	public static final Builder builder() {
		return new Builder();
	}

	private static Wallet readWallet(Path walletResource) throws IOException {
		// A wallet may be a folder or a single file, such as the wallet in the secrets folder.
		if (Files.isDirectory(walletResource)) {
			return Wallet.read(walletResource);
		}

		try (InputStream in = Files.newInputStream(walletResource)) {
			Wallet wallet = Wallet.read(in);

			return wallet;
		}
	}

	/**
	 * The legacy resource home where configuration resources are located.
	 */
	private final Path legacy;

	/**
	 * The local resource home where configuration resources are located.
	 */
	private final Path local;

	/**
	 * Configuration logging
	 */
	private final Log log;

	/**
	 * This is a collection of configuration properties that override actual
	 * collected configuration parameters.
	 */
	private final Map<String, String> overrides;

	/**
	 * The remote configuration resources URI.
	 */
	private final URI remote;

	/**
	 * Location of secrets, such as the wallet.
	 */
	private final Path secrets;

	/**
	 * Configuration level passwords used to protect other configuration values
	 */
	private final Wallet wallet;

	/**
	 * Web clients, this contains the HTTP client.
	 */
	private final WebClients webClients;

	/**
	 * Configuration lazily built from the specified configuration environment.
	 */
	private final AtomicLoader<Configuration> conf;

	/**
	 * The local resource file system.
	 */
	private final FileSystem fileSystem;

}
