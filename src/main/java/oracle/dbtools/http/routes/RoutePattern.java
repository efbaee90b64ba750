/*
 * Describes a route pattern that can be ordered against other patterns, matched against a servlet
 * request or a raw path-and-query string, and optionally broken into PathTokens or reopened
 * through a Builder. The Builder assembles a pattern from folders, a file, parameters, a trailing
 * glob and a prefix, with pop to step back. ParameterModifier supplies the suffix characters that
 * PathToken prints after a parameter name.
 */
package oracle.dbtools.http.routes;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.builder.CanBuild;

/**
 * RoutePattern -- models URI templates found in a Router
 */
public interface RoutePattern extends Comparable<RoutePattern> {
    public interface Builder extends CanBuild<RoutePattern> {
        Builder file(String name) throws IllegalStateException, IllegalStateException;

        Builder folder(String segment) throws IllegalArgumentException, IllegalStateException;

        Builder glob() throws IllegalStateException;

        Builder parameter(ParameterModifier modifier, Iterable<String> names) throws IllegalArgumentException, IllegalStateException;

        Builder parameter(ParameterModifier modifier, String compound) throws IllegalArgumentException;

        Builder parameter(String parameter) throws IllegalArgumentException, IllegalStateException;

        Builder pop();

        Builder prefix(CharSequence prefix);
    }

    public enum ParameterModifier {
        /**
         * EAGER lets a parameter consume the rest of the path, slashes included, and OPTIONAL lets
         * it match an empty segment.
         */
        EAGER('*'), OPTIONAL('?');

        private ParameterModifier(char symbol) {
            this.symbol = symbol;
        }

        public char symbol() {
            return symbol;
        }

        private final char symbol;
    }

    /**
     * Key under which PathToken.decodeGlob records the path text that precedes the glob.
     */
    static final String GLOB_PREFIX = "$glob_prefix";

    /**
     * Key under which PathToken.decodeGlob records the text the glob consumed.
     */
    static final String WILDCARD = "*";

    @Override
    int compareTo(RoutePattern other);

    boolean equals(Object obj);

    int hashCode();

    boolean isCollection();

    RoutePatternMatch matches(HttpServletRequest req);

    RoutePatternMatch matches(String pathAndQueryString);

    Builder modify() throws UnsupportedOperationException;

    /**
     * Parsed tokens of the route pattern.
     *
     * @return tokens
     */
    Iterable<PathToken> tokens() throws UnsupportedOperationException;
}
