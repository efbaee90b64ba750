/*
 * Matches an undecoded request path against a fixed list of parsed path tokens and collects the
 * parameter values they capture. The constructor derives the canonical text that RoutePatternBase
 * compares, orders and hashes by. Matching runs the tokens in list order, each one starting where
 * the previous one stopped.
 */
package oracle.dbtools.http.routes;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.routes.RoutePattern.ParameterModifier;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * A route pattern made of {@link PathToken}s, e.g. {@code /items/:id} or {@code /files/*}. It
 * matches a path when its tokens consume the whole path in turn; the query string plays no part.
 */
class PathTokenPattern extends RoutePatternBase {

    PathTokenPattern(List<PathToken> tokens) {
        super(canonical(tokens));
        this.tokens = Collections.unmodifiableList(tokens);
    }

    @Override
    public boolean isCollection() {
        // A trailing separator token, from a pattern text ending in '/', marks a collection.
        return tokens.get(tokens.size() - 1).type() == PathToken.Type.SEPARATOR;
    }

    @Override
    public RoutePattern.Builder modify() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterable<PathToken> tokens() {
        return tokens;
    }

    @Override
    public String toString() {
        return Iterables.join(tokens, "");
    }

    @Override
    protected RoutePatternMatch matches(String rawPath, MultiMap<String, String> queryParameters) {
        ImmutableMultiMap.Builder<String, String> parameters = Immutables.multiMaps().builder();
        // Each decode returns the offset where the next token starts, or a negative one when the
        // token does not fit there, which ends the match at once.
        int offset = 0;
        for (PathToken token : tokens) {
            offset = token.decode(true, rawPath, offset, parameters);
            if (offset < 0) {
                return null;
            }
        }
        // Tokens that all fit but stop short of the end of the path do not match; the whole path
        // must be consumed.
        return offset == rawPath.length() ? new RoutePatternMatchImpl(parameters.build()) : null;
    }

    private static char[] canonical(List<PathToken> tokens) {
        StringBuilder b = new StringBuilder();
        for (PathToken token : tokens) {
            switch (token.type()) {
            case GLOB:
                b.append(' ');
                break;
            case PARAMETER:
            case COMPOUND_PARAMETER:
                // Eager parameters get ' ', the same as a glob, while other parameters get '!',
                // which sorts higher, so reverse ordering tries them first; literals and
                // separators add their own text.
                b.append(token.modifier() == ParameterModifier.EAGER ? ' ' : '!');
                break;
            default:
                b.append(token);
            }
        }
        return b.toString().toCharArray();
    }

    private final List<PathToken> tokens;
}
