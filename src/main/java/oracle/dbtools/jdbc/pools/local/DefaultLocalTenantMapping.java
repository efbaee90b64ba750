/*
 * Routes requests among local pool folders under a pools folder. A request that matches an
 * explicit path mapping goes to a mapping built from that match. Otherwise the base class resolves
 * by prefix, and load turns a prefix into the pool folder of that name. dispatchSelf hands
 * requests to the default pool, which is built once at construction if its folder exists, while
 * path-mapped requests get a new mapping on every call.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.jdbc.pools.JDBCTenantMapping;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;
import oracle.dbtools.url.mapping.db.DatabaseTenantMappingBase;
import oracle.dbtools.url.mapping.db.DatabaseURLMapping;

public class DefaultLocalTenantMapping extends DatabaseTenantMappingBase {
	
	private final JDBCTenantMapping defaultPool;
	
	private final Configuration globalSettings;
	private final LocalResourceModules localModules;
	private final LocalPoolRequestMappers mappers;
	private final LocalPathMappings pathMappings;
	private final Path poolsFolder;
	private final JDBCTenantMappings tenantMappings;
	private final Wallets wallets;

	DefaultLocalTenantMapping(final LocalDependencies deps, final LocalPathMappings pathMappings, final RequestMappers requestMappers) {
		super(deps.log());
		this.tenantMappings = deps.tenantMappings();
		this.globalSettings = deps.globalSettings();
		this.poolsFolder = deps.poolsFolder();
		this.mappers = new LocalPoolRequestMappers(deps.log(), requestMappers);
		this.pathMappings = pathMappings;
		this.wallets = deps.wallets();
		this.localModules = deps.localModules();

		// defaultPool stays null when the default folder is missing; databaseMapping then returns
		// null, and dispatchSelf passes a null mapping to the dispatcher.
		JDBCTenantMapping defaultPool = null;
		final Path defaultPoolFolder = deps.defaultPoolFolder();
		
		if (Files.exists(defaultPoolFolder)) {
			final LocalPoolLocator locator = locator(defaultPoolFolder);
			final RequestMapper mapper = requestMappers.anyPath();
			defaultPool = tenantMappings.mapping(mapper, locator);
		}
		
		this.defaultPool = defaultPool;
	}
	
	@Override
	public DatabaseURLMapping databaseMapping() {
		if (defaultPool == null)
			return null;
		return defaultPool.databaseMapping();
	}

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		
		// Explicit path mappings win over the base class's prefix handling; resolve keeps the same
		// order, so filtering and resolution agree.
		final JDBCTenantMapping pathMapping = mapUrlPath(request);
		
		if (pathMapping != null) {
			pathMapping.doFilter(request, response, chain);
		}
		else {
			super.doFilter(request, response, chain);
		}
	}


	/**
	 * Lists only the direct child directories that count as pool folders, without the hostnames
	 * exclusion that load applies. The set is collected before the stream closes at the end of the
	 * try block, and an I/O error in listing is rethrown as IllegalStateException.
	 */
	public Iterable<JDBCPoolLocator> poolLocators() {
		try (final Stream<Path> children = java.nio.file.Files.list(poolsFolder)) {
			return children.filter(Files::isDirectory)
					.filter(LocalPoolLocator::isPoolFolder)
					.map(this::locator)
					.collect(Collectors.toSet());
		}
		catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public DatabaseURLMapping resolve(final HttpServletRequest request) throws IOException {
		// Explicit path mappings take precedence over prefix-based resolution, as in doFilter.
		final JDBCTenantMapping pathMapping = mapUrlPath(request);
		
		if (pathMapping != null)
			return pathMapping.databaseMapping();
		
		return super.resolve(request);
	}
	
	protected void dispatchSelf(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain) throws IOException, ServletException {
		super.dispatcher().dispatch(defaultPool, request, response, chain);
	}

	/**
	 * Returns empty for a null prefix, or when the folder is not a pool folder or holds a
	 * hostnames file. For example, prefix "sales" maps only when poolsFolder/sales is a pool
	 * folder without one.
	 */
	protected Optional<DatabaseTenantMapping> load(final String prefix) {
		if (prefix != null) {
			final Path maybePoolFolder = poolsFolder.resolve(prefix);
			if (isMappable(maybePoolFolder)) {
				final JDBCTenantMapping mapping = mapPoolFolder(maybePoolFolder);
				return Optional.of(mapping);
			}
		}
		return Optional.empty();
	}
	
	private boolean isMappable(Path maybePoolFolder) {
		// A pool folder that contains a hostnames file can never be reached by prefix.
		return LocalPoolLocator.isPoolFolder(maybePoolFolder) && !Hostnames.hasHostnames(maybePoolFolder);
	}
	
	private LocalPoolLocator locator(final Path poolFolder) {
		return new LocalPoolLocator(globalSettings, wallets, localModules, poolFolder);
	}

	private JDBCTenantMapping mapPoolFolder(final Path poolFolder) {
		final LocalPoolLocator locator = locator(poolFolder);
		// Unlike the default pool's any-path mapper, a prefixed pool gets a mapper derived from
		// its own folder.
		final RequestMapper mapper = mappers.mapper(poolFolder);
		return tenantMappings.mapping(mapper, locator);
	}

	private JDBCTenantMapping mapUrlPath(final HttpServletRequest request) {
		// Nothing is cached here, so each matching request builds a new resolver and mapping
		// through tenantMappings.
		final Optional<LocalPathMapping> match = pathMappings.map(request);
		if (match.isPresent()) {
			return tenantMappings.mapping(match.get().getMapper(), match.get().getPoolLocator());
		}
		return null;
	}
}
