package oracle.dbtools.http.routes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.routes.RoutePattern.ParameterModifier;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Parses route patterns. Segments are separated by '/', the leading one being optional:
 * <ul>
 * <li>{@code name}: a literal segment (percent-encoding allowed)</li>
 * <li>{@code :name}: a parameter, one non-empty segment; {@code :name?} may be empty;
 * {@code :name*} takes the rest of the path</li>
 * <li>{@code :a,b}: one segment of comma-separated values for the names a and b</li>
 * <li>{@code *}: the last segment only, the rest of the path</li>
 * <li>a trailing '/' marks a collection</li>
 * </ul>
 * A pattern holding '{' is a deprecated URI template ({@code /items/{id}}).
 */
@Provides
@ApplicationScoped
public class RoutePatterns {

    @Inject
    public RoutePatterns() {
    }

    /**
     * @param pattern the pattern text
     * @return the pattern
     * @throws IllegalArgumentException when the text is not a pattern
     */
    public RoutePattern routePattern(String pattern) {
        // Any '{' switches the whole text to the URI-template syntax, matched with no Pattern
        // flags.
        if (pattern.indexOf('{') >= 0) {
            return new URITemplatePattern(pattern, 0);
        }
        // The limit of -1 keeps a trailing empty string, so "items/" gives ["items", ""]. That
        // last empty segment leaves a final separator, which marks a collection.
        String[] segments = (pattern.startsWith("/") ? pattern.substring(1) : pattern).split("/", -1);
        List<PathToken> tokens = new ArrayList<>();
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            boolean last = i == segments.length - 1;
            // Every segment starts with a separator token, so "/a/:b" gives separator, a,
            // separator, b.
            tokens.add(PathToken.separator());
            // Only the last segment may be empty, so "a//b" is rejected. The empty pattern gives a
            // single separator.
            if (segment.isEmpty()) {
                if (!last) {
                    throw new IllegalArgumentException("Empty segment in route pattern: " + pattern);
                }
            } else if (segment.equals("*")) {
                if (!last) {
                    throw new IllegalArgumentException("A glob must end the route pattern: " + pattern);
                }
                tokens.add(PathToken.glob());
            } else if (segment.startsWith(":")) {
                tokens.add(parameter(pattern, segment.substring(1)));
            } else {
                // Literals are stored decoded, so "a%20b" is kept as "a b".
                tokens.add(PathToken.literal(URLEncoding.decode(segment)));
            }
        }
        return new PathTokenPattern(tokens);
    }

    private static PathToken parameter(String pattern, String text) {
        ParameterModifier modifier = null;
        for (ParameterModifier m : ParameterModifier.values()) {
            // Modifiers are tried in declaration order against the text left so far. When more
            // than one is stripped, the last one stripped is kept.
            if (text.endsWith(String.valueOf(m.symbol()))) {
                modifier = m;
                text = text.substring(0, text.length() - 1);
            }
        }
        // ":a," and ":,a" are rejected. ":a,,b" passes this check and yields an empty name between
        // a and b.
        if (text.isEmpty() || text.startsWith(",") || text.endsWith(",")) {
            throw new IllegalArgumentException("Parameter without a name in route pattern: " + pattern);
        }
        if (text.indexOf(',') >= 0) {
            return PathToken.compoundParameter(Arrays.asList(text.split(",")), modifier);
        }
        return PathToken.parameter(text, modifier);
    }
}
