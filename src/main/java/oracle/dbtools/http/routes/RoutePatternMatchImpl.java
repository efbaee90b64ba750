/*
 * Holds the parameter values that a path match captured and hands back that same map;
 * PathTokenPattern builds one for each path it matches.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A {@link RoutePatternMatch} holding its parameters.
 */
class RoutePatternMatchImpl implements RoutePatternMatch {

    RoutePatternMatchImpl(MultiMap<String, String> parameters) {
        this.parameters = parameters;
    }

    @Override
    public MultiMap<String, String> parameters() {
        return parameters;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" rather than throwing when no map was given.
        return String.valueOf(parameters);
    }

    private final MultiMap<String, String> parameters;
}
