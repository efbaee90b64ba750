package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.errors.ServiceUnavailableTrait;
import oracle.dbtools.common.identifiers.TenantIdentifier;

/**
 * Associates a tenant (db, schema, tenancy, etc) with a filtering action.
 */
public interface TenantMapping {

    /**
     * Reasons a Loader can report when it fails to load a tenant mapping.
     */
    enum LoaderError {

        UNAUTHORIZED, UNAVAILABLE, UNEXPECTED, UNREACHABLE
    }

    /**
     * Looks up the mapping for a key; an empty result means no mapping exists for that key.
     */
    interface Loader<K, V extends TenantMapping> {

        Optional<V> load(K key) throws IOException;

        /**
         * Implemented by loader exceptions so callers can classify the failure as a LoaderError.
         */
        interface ExceptionTrait {

            LoaderError tenantMappingLoadError();
        }
    }

    /**
     * Empty by default; implementations that map to a specific tenant override it.
     */
    default Optional<TenantIdentifier> tenant() {
        return Optional.empty();
    }

    void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException;

    /**
     * Redeclared so implementations define value equality, which the dispatcher uses to tell
     * whether a refresh produced a different mapping.
     */
    boolean equals(Object obj);

    int hashCode();

    /**
     * Indicate whether runtimes exceptions may indicate that the current tenant mapping is
     * stale.
     * 
     * Doing so will trigger a mapping refresh operation.
     * 
     * @param e the runtime exception
     * @return true if a mapping refresh operation should be executed
     */
    default boolean isStale(RuntimeException e) {
        // Only exceptions carrying ServiceUnavailableTrait whose error may have stale metadata
        // count; any other exception is rethrown unchanged.
        return e instanceof ServiceUnavailableTrait && ((ServiceUnavailableTrait) e).error().mayHaveStaleMetadata();
    }
}
