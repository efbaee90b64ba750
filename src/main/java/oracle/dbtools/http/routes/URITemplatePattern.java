/*
 * Adapts a URI template string to RoutePattern. The constructor passes a canonical character form
 * built from the clamped priority and the template to the base class, and keeps a URITemplateImpl
 * over the slash-prefixed pattern for matching. A match drops the offset, limit and q query
 * parameters, rebuilds a path-and-query string, and, when the template accepts it, wraps the
 * template's decoded variables as the match's parameters. Token access and modification are not
 * supported.
 */
package oracle.dbtools.http.routes;

import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.plugin.api.collections.MultiMap;

@Deprecated
public class URITemplatePattern
        extends RoutePatternBase {
    /**
     * The super call must come first, so canonicalExpansion removes a leading slash on its own
     * while the template below is built from a pattern that always starts with one.
     */
    URITemplatePattern(String pattern, int priority) {
        super(canonicalExpansion(pattern, priority));
        pattern = !pattern.startsWith("/") ?
                "/" + pattern :
                pattern;
        template = new URITemplateImpl(pattern, 0);
    }

    /**
     * A pattern counts as a collection when its template ends with a slash.
     */
    @Override
    public boolean isCollection() {
        return template.toString().endsWith("/");
    }

    @Override
    @Deprecated
    public RoutePattern.Builder modify() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterable<PathToken> tokens() throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return template.toString();
    }

    /**
     * The query parameters are copied into a new builder before offset, limit and q are removed,
     * so the caller's map is not changed and those three never decide whether the template
     * matches.
     */
    @Override
    protected RoutePatternMatch matches(String rawPath, MultiMap<String, String> queryParameters) {
        ImmutableMultiMap.Builder<String, String> unreservedQueryParameters = Immutables.multiMaps().builder();
        unreservedQueryParameters.add(queryParameters);
        unreservedQueryParameters.remove("offset");
        unreservedQueryParameters.remove("limit");
        unreservedQueryParameters.remove("q");
        String pathAndQueryString = pathAndQueryString(rawPath, unreservedQueryParameters.build());
        if (template.matches(pathAndQueryString)) {
            return new URITemplateMatch(template, pathAndQueryString);
        }
        return null;
    }

    private final URITemplateImpl template;

    /**
     * Example: rawPath "/emp" with dept=10 and flag empty gives "/emp?dept=10&flag"; '?' is added
     * only when at least one entry exists, keys and values are appended unencoded, and their order
     * follows entries().
     */
    private String pathAndQueryString(String rawPath, MultiMap<String, String> rawQueryParameters) {
        StringBuilder b = new StringBuilder();
        b.append(rawPath);
        Iterator<Map.Entry<String, String>> values = rawQueryParameters.entries().iterator();
        if (values.hasNext()) {
            b.append('?');
        }
        while (values.hasNext()) {
            Map.Entry<String, String> field = values.next();
            String key = field.getKey();
            String val = field.getValue();
            b.append(key);
            if (!NullOrEmpty.nullOrEmpty(val)) {
                b.append('=');
                b.append(val);
            }
            if (values.hasNext()) {
                b.append('&');
            }
        }
        return b.toString();
    }

    /**
     * Builds a leading " ," marker, the priority clamped to 0..9 (12 becomes 9, -3 becomes 0), ",
     * ", then the template with its leading slash removed and each template parameter filled with
     * "!". Clamping keeps the priority to one digit.
     */
    private static char[] canonicalExpansion(String pattern, int priority) {
        StringBuilder b = new StringBuilder(pattern.length() + 10);
        pattern = pattern.startsWith("/") ?
                pattern.substring(1) :
                pattern;
        b.append(" ,");
        priority = priority > 9 ?
                9 :
                priority;
        priority = priority < 0 ?
                0 :
                priority;
        b.append(priority);
        b.append(", ");
        Template t = new Template(pattern);
        ImmutableMap.Builder<String, String> params = Immutables.maps().builder();
        for (String param : t.parameters()) {
            params.add(param, "!");
        }
        b.append(t.encode(params.build()));
        return b.toString().toCharArray();
    }

    /**
     * Converts the template's decoded variable map into the multimap the base match expects, one
     * value per name.
     */
    private static class URITemplateMatch
            extends RoutePatternMatchImpl {
        URITemplateMatch(URITemplateImpl template, String pathAndQueryString) {
            super(rawParameters(template, pathAndQueryString));
        }

        private static MultiMap<String, String> rawParameters(URITemplateImpl template, String pathAndQueryString) {
            Map<String, String> decoded = template.decode(false, pathAndQueryString);
            // A template without variables yields the shared empty multimap instead of building
            // one.
            if (decoded.isEmpty()) {
                return Immutables.multiMaps().empty();
            }
            ImmutableMultiMap.Builder<String, String> rawParameters = Immutables.multiMaps().builder();
            for (Map.Entry<String, String> entry : decoded.entrySet()) {
                rawParameters.add(entry.getKey(), entry.getValue());
            }
            return rawParameters.build();
        }
    }
}
