package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingDispatcher;

/**
 * A tenant mapping over databases: the first segment of a request's path (its prefix) may name a
 * mapping of its own ({@link #load(String)}); otherwise the request goes to this mapping's own
 * database ({@link #dispatchSelf}). A mapping that fails on stale metadata is loaded again once.
 */
public abstract class DatabaseTenantMappingBase implements TenantMapping {

	protected DatabaseTenantMappingBase(Log log) {
		this.log = log;
		// The reload ignores its stale flag and loads the request's prefix again.
		this.dispatcher = new TenantMappingDispatcher<>(log, (request, stale) -> load(prefix(request)));
	}

	/**
	 * @return the mapping of this tenant's own database, null for none
	 */
	public abstract DatabaseURLMapping databaseMapping();

	/**
	 * @return the target of this tenant's own database, null for none
	 */
	public DataSourceTarget target() {
		final DatabaseURLMapping mapping = databaseMapping();
		return mapping == null ? null : mapping.target();
	}

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// Each request loads its prefix afresh; nothing in this class caches the result.
		final Optional<DatabaseTenantMapping> mapping = load(prefix(request));
		if (mapping.isPresent()) {
			dispatcher.dispatch(mapping.get(), request, response, chain);
		} else {
			dispatchSelf(request, response, chain);
		}
	}

	/**
	 * @return the database mapping of the request's prefix, null for none
	 */
	public DatabaseURLMapping resolve(HttpServletRequest request) throws IOException {
		// Null both when the prefix names nothing and when the loaded mapping has no database
		// mapping.
		return load(prefix(request)).map(DatabaseTenantMapping::databaseMapping).orElse(null);
	}

	protected void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		final DatabaseURLMapping mapping = databaseMapping();
		// Without a database mapping the request passes down the chain unmapped.
		if (mapping == null) {
			chain.doFilter(request, response);
		} else {
			mapping.doFilter(request, response, chain);
		}
	}

	protected TenantMappingDispatcher<DatabaseTenantMapping> dispatcher() {
		return dispatcher;
	}

	/**
	 * @return the mapping that the prefix names; none by default
	 */
	protected Optional<DatabaseTenantMapping> load(String prefix) {
		return Optional.empty();
	}

	/**
	 * @return the first segment of the request's path info below the base path of this tenant's
	 *         own database mapping, null for none
	 */
	protected String prefix(HttpServletRequest request) {
		final DatabaseURLMapping mapping = databaseMapping();
		// With a database mapping, the path is read from the mapper's modified request rather than
		// the raw request.
		final String path = (mapping == null ? request : mapping.mapper().modified(request)).getPathInfo();
		// Null for no path info and for a path of one character such as "/".
		if (path == null || path.length() < 2) {
			return null;
		}
		final int end = path.indexOf('/', 1);
		// For example, /hr/emp/7 gives hr, and /hr gives hr.
		return path.substring(1, end < 0 ? path.length() : end);
	}

	protected final Log log;
	private final TenantMappingDispatcher<DatabaseTenantMapping> dispatcher;
}
