/*
 * Gathers the collaborators used to map requests to local pools and derives two folder paths from
 * the optional configuration folder. Every field is set once in the constructor and only read
 * afterwards.
 */
package oracle.dbtools.jdbc.pools.local;

import java.nio.file.Path;

import javax.inject.Inject;
import javax.inject.Named;

import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What the mapping of requests to local pools needs: the pools folder {@code <conf>/databases/},
 * the global settings, the wallets, the pools' resource modules and the tenant mappings.
 */
@Provides
public class LocalDependencies {

	@Inject
	public LocalDependencies(Log log, Configuration globalSettings, @Optional @Named("conf-folder") Path confFolder,
			Wallets wallets, LocalResourceModules localModules, JDBCTenantMappings tenantMappings) {
		this.log = log;
		this.globalSettings = globalSettings;
		// Without an injected configuration folder, both folder paths stay null, and callers that
		// resolve or list them get no folder to work with.
		this.poolsFolder = confFolder == null ? null : confFolder.resolve(LocalPoolConfigDependencies.JDBC_POOLS_FOLDER);
		// The default pool is the folder named "default" inside the pools folder, so a pools
		// folder of <pools> gives <pools>/default; LocalPoolConfig falls back to it when --db-pool
		// is left out.
		this.defaultPoolFolder = poolsFolder == null ? null : poolsFolder.resolve(DEFAULT_POOL_FOLDER);
		this.wallets = wallets;
		this.localModules = localModules;
		this.tenantMappings = tenantMappings;
	}

	public Log log() {
		return log;
	}

	public Configuration globalSettings() {
		return globalSettings;
	}

	public Path poolsFolder() {
		return poolsFolder;
	}

	public Path defaultPoolFolder() {
		return defaultPoolFolder;
	}

	public Wallets wallets() {
		return wallets;
	}

	public LocalResourceModules localModules() {
		return localModules;
	}

	public JDBCTenantMappings tenantMappings() {
		return tenantMappings;
	}

	private final Log log;
	private final Configuration globalSettings;
	private final Path poolsFolder;
	private final Path defaultPoolFolder;
	private final Wallets wallets;
	private final LocalResourceModules localModules;
	private final JDBCTenantMappings tenantMappings;

	private static final String DEFAULT_POOL_FOLDER = "default";
}
