package oracle.dbtools.http.routes;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Base of route patterns. Each has a canonical form, a text in which every parameter stands as
 * '!' and every glob or rest-of-path parameter as ' '; patterns are equal when their canonical
 * forms are, and are ordered by it in reverse, which puts the most specific first (a literal
 * before a parameter before a glob, a longer path before its prefix).
 */
public abstract class RoutePatternBase implements RoutePattern {

    protected RoutePatternBase(char[] canonical) {
        this.canonical = canonical;
    }

    @Override
    public int compareTo(RoutePattern other) {
        // A pattern of another kind is compared by its text, since it has no canonical form here.
        char[] theirs = other instanceof RoutePatternBase ? ((RoutePatternBase) other).canonical
                : other.toString().toCharArray();
        // The arguments are swapped to reverse the order, so the higher character sorts first. For
        // example "/a" (a = 97) comes before "/!" (33), which comes before "/ " (32). A text that
        // extends another also sorts before it.
        return Arrays.compare(theirs, canonical);
    }

    @Override
    public boolean equals(Object obj) {
        // Parameter names are not part of the canonical form, so /items/:id and /items/:key are
        // equal and hash alike.
        return obj instanceof RoutePatternBase && Arrays.equals(canonical, ((RoutePatternBase) obj).canonical);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(canonical);
    }

    @Override
    public RoutePatternMatch matches(HttpServletRequest req) {
        // The path is taken raw from the request URI, so encoded characters reach the tokens
        // undecoded.
        return matches(UriRequest.uriRequest(req).getRawPathInfo(), queryParameters(req.getQueryString()));
    }

    @Override
    public RoutePatternMatch matches(String pathAndQueryString) {
        int query = pathAndQueryString.indexOf('?');
        if (query < 0) {
            // A text without '?' still gives an empty parameter map, never null.
            return matches(pathAndQueryString, queryParameters(null));
        }
        return matches(pathAndQueryString.substring(0, query),
                queryParameters(pathAndQueryString.substring(query + 1)));
    }

    /**
     * @param rawPath         the path, not decoded
     * @param queryParameters the query parameters, not decoded
     * @return the match, null when the path does not match
     */
    protected abstract RoutePatternMatch matches(String rawPath, MultiMap<String, String> queryParameters);

    /**
     * "a=1&b" gives a=1 and b="", as sent (not decoded).
     */
    private static MultiMap<String, String> queryParameters(String queryString) {
        ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
        if (queryString != null && !queryString.isEmpty()) {
            // Only the first '=' splits a field, so "a=b=c" gives a = "b=c". An empty field, as in
            // "a&&b", adds the name "" with value "".
            for (String field : queryString.split("&")) {
                int eq = field.indexOf('=');
                if (eq < 0) {
                    parameters.add(field, "");
                } else {
                    parameters.add(field.substring(0, eq), field.substring(eq + 1));
                }
            }
        }
        return parameters.build();
    }

    private final char[] canonical;
}
