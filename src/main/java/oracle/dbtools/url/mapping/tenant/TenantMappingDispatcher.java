/*
 * Passes a request to a tenant mapping's filter and, when that filter throws a runtime exception
 * the mapping reports as stale, asks the refresh function for a replacement mapping and retries
 * the request once with it. The log records each step.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.logging.Log;

/**
 * Tenant mapping solver.
 *
 * Implements automatic mapping refresh by using a refresh function.
 */
public class TenantMappingDispatcher<V extends TenantMapping> {

    private final Log log;
    /**
     * Takes the current request and the stale mapping, and returns a replacement mapping or empty
     * when none can be found.
     */
    private final BiFunction<HttpServletRequest, V, Optional<V>> refresh;

    public TenantMappingDispatcher(Log log, BiFunction<HttpServletRequest, V, Optional<V>> refresh) {
        this.log = log;
        this.refresh = refresh;
    }

    /**
     * Dispatch the request to a mapped tenant mapping.
     */
    public final void dispatch(V mapping, HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        log.fine("Mapped request to: " + mapping);

        // A null mapping sends the request straight down the chain, with no tenant filtering.
        if (mapping == null) {
            chain.doFilter(request, response);
        } else {

            try {
                mapping.doFilter(request, response, chain);
            } catch (RuntimeException e) {
                // Exceptions the mapping does not report as stale are rethrown unchanged, with no
                // refresh.
                if (!mapping.isStale(e)) {
                    throw e;
                }

                log.fine("Mapping: " + mapping + " is stale");

                Optional<V> refreshed = refresh.apply(request, mapping);

                // An empty result or an equal mapping would only repeat the same failure, so the
                // original exception is rethrown instead.
                if (!refreshed.isPresent() || mapping.equals(refreshed.get())) {
                    log.fine("Failed to refresh tenant mapping: " + mapping);
                    throw e;
                }

                V refreshedMapping = refreshed.get();

                log.fine("Refreshed mapping: " + mapping + " to: " + refreshedMapping);
                log.finer(e);

                // The retry happens only once, so an exception from the refreshed mapping
                // propagates with no further refresh.
                refreshed.get().doFilter(request, response, chain);
            }
        }
    }
}
