package oracle.dbtools.http.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A request path matched by a {@link RoutePattern}.
 */
public interface RoutePatternMatch {
    /**
     * @return the values of the pattern's parameters, by name
     */
    MultiMap<String, String> parameters();
}
