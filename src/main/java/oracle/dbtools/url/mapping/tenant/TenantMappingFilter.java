/*
 * Servlet filter that resolves each HTTP request to a tenant mapping and passes it to a
 * TenantMappingDispatcher, which runs the rest of the chain. The lookup builds an identifier from
 * the request and asks the injected loaders in iteration order, stopping at the first one that
 * returns a mapping.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Maps each request of the web application to its tenant: the first {@link TenantMappingLoader}
 * (in priority order) that has a mapping for the request's identifier handles it; a request that
 * none maps goes on unchanged.
 */
@Provides(Filter.class)
@ApplicationScoped
public class TenantMappingFilter implements Filter {

	@Inject
	TenantMappingFilter(Log log, TenantMappingIdentifiers identifiers, Iterable<TenantMappingLoader> loaders) {
		this.log = log;
		this.identifiers = identifiers;
		this.loaders = loaders;
		// The dispatcher's reload callback ignores its second argument and reruns the whole lookup
		// from the request.
		this.dispatcher = new TenantMappingDispatcher<>(log, (request, stale) -> load(request));
	}

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		final HttpServletRequest http = (HttpServletRequest) request;
		// The casts assume HTTP requests and responses; a request that no loader maps is
		// dispatched with a null mapping.
		dispatcher.dispatch(load(http).orElse(null), http, (HttpServletResponse) response, chain);
	}

	private Optional<TenantMapping> load(HttpServletRequest request) {
		final TenantMappingIdentifier id = identifiers.from(request);
		for (TenantMappingLoader loader : loaders) {
			try {
				final Optional<TenantMapping> mapping = loader.load(id);
				if (mapping.isPresent()) {
					return mapping;
				}
			} catch (IOException e) {
				log.warning(e);
			}
		}
		return Optional.empty();
	}

	@Override
	public void destroy() {
	}

	private final Log log;
	private final TenantMappingIdentifiers identifiers;
	private final Iterable<TenantMappingLoader> loaders;
	private final TenantMappingDispatcher<TenantMapping> dispatcher;
}
