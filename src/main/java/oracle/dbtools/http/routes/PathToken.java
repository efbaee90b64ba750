/*
 * Represents one token of a parsed route path (a '/' separator, a literal segment, a named
 * parameter, a comma-separated compound parameter, or a trailing glob) and tests it against raw
 * path text starting at a character offset. Both matches and decode return the offset just past
 * the characters the token consumed, which is where the next token would begin, or -1 when the
 * token does not fit there. decode also records captured values into a multimap builder supplied
 * by the caller, while matches only tests. The shape of the value field depends on type: a String
 * for literals, a Pair of name(s) and modifier for parameters, and null for glob and separator,
 * which are shared singletons.
 */
package oracle.dbtools.http.routes;

import java.util.Map;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.routes.RoutePattern.ParameterModifier;

public class PathToken {
    public enum Type {
        COMPOUND_PARAMETER,
        GLOB,
        LITERAL,
        PARAMETER,
        SEPARATOR;
    }

    /**
     * Tokens are equal when their types match and their values are both null or equal by
     * value.equals, so any two glob tokens, or any two separator tokens, compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PathToken other = (PathToken) obj;
        if (type != other.type)
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    /**
     * Combines the hashes of type and value with multiplier 31, using the same fields as equals so
     * equal tokens hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    /**
     * Only PARAMETER and COMPOUND_PARAMETER tokens carry a modifier, and it is null for a plain
     * parameter; any other type throws IllegalStateException naming the type.
     */
    @SuppressWarnings("unchecked")
    public ParameterModifier modifier() {
        if (Type.PARAMETER.equals(type)) {
            Pair<String, ParameterModifier> pair = (Pair<String, ParameterModifier>) value;
            return pair.second();
        } else if (Type.COMPOUND_PARAMETER.equals(type)) {
            Pair<Iterable<String>, ParameterModifier> pair = (Pair<Iterable<String>, ParameterModifier>) value;
            return pair.second();
        }
        throw new IllegalStateException(type.name());
    }

    /**
     * Valid only for single PARAMETER tokens; compound tokens expose their names through names()
     * instead.
     */
    @SuppressWarnings("unchecked")
    public String name() {
        if (Type.PARAMETER.equals(type)) {
            Pair<String, ParameterModifier> pair = (Pair<String, ParameterModifier>) value;
            return pair.first();
        }
        throw new IllegalStateException(type.name());
    }

    @SuppressWarnings("unchecked")
    public Iterable<String> names() {
        if (Type.COMPOUND_PARAMETER.equals(type)) {
            Pair<Iterable<String>, ParameterModifier> pair = (Pair<Iterable<String>, ParameterModifier>) value;
            return pair.first();
        }
        throw new IllegalStateException(type.name());
    }

    /**
     * Renders the token back into pattern syntax, for example parameter id with EAGER gives ":id*"
     * and compound names a,b with OPTIONAL gives ":a,b?".
     */
    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
        switch (type) {
        case GLOB:
            return "*";
        case SEPARATOR:
            return "/";
        case LITERAL:
            return (String) value;
        case PARAMETER:
            Pair<String, ParameterModifier> param = (Pair<String, ParameterModifier>) value;
            String name = param.first();
            ParameterModifier modifier = param.second();
            StringBuilder builder = new StringBuilder();
            builder.append(':');
            builder.append(name);
            if (modifier != null) {
                builder.append(modifier.symbol());
            }
            return builder.toString();
        case COMPOUND_PARAMETER:
            Pair<Iterable<String>, ParameterModifier> compound = (Pair<Iterable<String>, ParameterModifier>) value;
            Iterable<String> names = compound.first();
            modifier = compound.second();
            builder = new StringBuilder();
            builder.append(':');
            builder.append(Iterables.join(names, ","));
            if (modifier != null) {
                builder.append(modifier.symbol());
            }
            return builder.toString();
        }
        throw new IllegalStateException();
    }

    public Type type() {
        return type;
    }

    /**
     * Same contract as matches, but captures values into parameters; the decode flag only affects
     * glob captures, while parameter values are stored as raw substrings and literals are compared
     * in decoded form either way.
     */
    int decode(boolean decode, String text, int offset, ImmutableMultiMap.Builder<String, String> parameters) {
        int result = -1;
        // At or past the end of the text, only a glob or an optional parameter can still match,
        // because they may consume nothing; every other token fails here before touching charAt.
        if (endOfString(text, offset))
            return -1;
        switch (type) {
        case GLOB:
            result = decodeGlob(decode, text, offset, parameters);
            break;
        case SEPARATOR:
            result = matchesSeparator(text, offset);
            break;
        case LITERAL:
            result = matchesLiteral(text, offset);
            break;
        case PARAMETER:
            result = decodeParameter(decode, text, offset, parameters);
            break;
        case COMPOUND_PARAMETER:
            result = decodeCompoundParameter(decode, text, offset, parameters);
            break;
        }
        return result;
    }

    /**
     * Pure test with no captures, used when only the end offset matters.
     */
    int matches(String text, int offset) {
        int result = -1;
        if (endOfString(text, offset))
            return -1;
        switch (type) {
        case GLOB:
            result = matchesGlob(text, offset);
            break;

        case SEPARATOR:
            result = matchesSeparator(text, offset);
            break;

        case LITERAL:
            result = matchesLiteral(text, offset);
            break;
        case PARAMETER:
            result = matchesParameter(text, offset);
            break;
        case COMPOUND_PARAMETER:
            result = matchesCompoundParameter(text, offset);
            break;
        }
        return result;
    }

    /**
     * Example with names (lat,lng): text "/geo/1,2" at offset 5 gives end 8, value "1,2", adds
     * lat=1 and lng=2, and returns 8.
     */
    private int decodeCompoundParameter(boolean decode, String text, int offset,
            ImmutableMultiMap.Builder<String, String> parameters) {
        ParameterModifier modifier = modifier();
        int end = -1;
        if (modifier == null) {
            end = nextSeparator(text, offset);
        } else if (ParameterModifier.OPTIONAL == modifier) {
            end = nextSeparator(text, offset);
        } else if (ParameterModifier.EAGER == modifier) {
            // EAGER takes everything to the end of the text, further slashes included.
            end = text.length();
        }
        if (end == -1)
            return -1;
        String value = text.substring(offset, end);
        // An empty segment is accepted only for OPTIONAL; without it the token would match an
        // empty segment such as the one between two slashes.
        if (value.isEmpty() && ParameterModifier.OPTIONAL != modifier) {
            return -1;
        }
        // A null result means more comma components than declared names, which rejects the whole
        // token before anything is added to parameters.
        Map<String, String> components = parseCompoundParameter(value);
        if (components == null)
            return -1;
        for (Map.Entry<String, String> parameter : components.entrySet()) {
            parameters.add(parameter.getKey(), parameter.getValue());
        }
        return end;
    }

    /**
     * Glob always succeeds and consumes the rest. Example: text "/a/b/c" at offset 3 records
     * GLOB_PREFIX "/a/" and WILDCARD "b/c", then returns 6; at offset 0 the prefix is empty.
     */
    private int decodeGlob(boolean decode, String text, int offset,
            ImmutableMultiMap.Builder<String, String> parameters) {
        String prefix = "";
        if (offset > 0) {
            prefix = text.substring(0, offset);
            prefix = decode ? URLEncoding.decode(prefix) : prefix;
        }
        parameters.add(RoutePattern.GLOB_PREFIX, prefix);
        String value = text.substring(offset);
        value = decode ? URLEncoding.decode(value) : value;
        parameters.add(RoutePattern.WILDCARD, value);
        return text.length();
    }

    /**
     * Example: parameter id on "/item/42/x" at offset 6 ends at the slash at 8 and adds id=42;
     * EAGER would instead take "42/x" and return 10.
     */
    @SuppressWarnings("unchecked")
    private int decodeParameter(boolean decode, String text, int offset,
            ImmutableMultiMap.Builder<String, String> parameters) {
        ParameterModifier modifier = modifier();
        int end = -1;
        if (modifier == null) {
            end = nextSeparator(text, offset);
        } else if (ParameterModifier.OPTIONAL == modifier) {
            end = nextSeparator(text, offset);
        } else if (ParameterModifier.EAGER == modifier) {
            end = text.length();
        }
        if (end == -1)
            return -1;
        Pair<String, ParameterModifier> param = (Pair<String, ParameterModifier>) this.value;
        String value = text.substring(offset, end);
        if (value.isEmpty() && ParameterModifier.OPTIONAL != modifier) {
            return -1;
        }
        parameters.add(param.first(), value);
        return end;
    }

    /**
     * The && short-circuit calls modifier() only for parameter types, since it throws
     * IllegalStateException for any other type.
     */
    private boolean endOfString(String text, int offset) {
        boolean isGlob = Type.GLOB == type;
        boolean optional = (Type.COMPOUND_PARAMETER == type || Type.PARAMETER == type) && ParameterModifier.OPTIONAL == modifier();
        return !isGlob && !optional && offset >= text.length();
    }

    /**
     * Unlike decodeCompoundParameter, a null modifier and OPTIONAL share the else branch; the
     * components are still parsed so that too many commas make the match fail even though nothing
     * is captured.
     */
    private int matchesCompoundParameter(String text, int offset) {
        ParameterModifier modifier = modifier();
        int end = -1;
        if (ParameterModifier.EAGER == modifier) {
            end = text.length();
        } else {
            end = nextSeparator(text, offset);
        }
        if (end == -1)
            return -1;
        String value = text.substring(offset, end);
        if (value.isEmpty() && ParameterModifier.OPTIONAL != modifier) {
            return -1;
        }
        Map<String, String> components = parseCompoundParameter(value);
        if (components == null)
            return -1;
        return end;
    }

    /**
     * A glob accepts any remainder, including an empty one at the end of the text.
     */
    private int matchesGlob(String text, int offset) {
        return text.length();
    }

    /**
     * The segment up to the next slash is URL-decoded before comparing, so the stored literal is
     * compared in decoded form and must equal the whole segment, not a prefix of it.
     */
    private int matchesLiteral(String text, int offset) {
        int end = nextSeparator(text, offset);
        if (end == -1)
            return end;
        String actual = text.substring(offset, end);
        String decoded = URLEncoding.decode(actual);
        String expected = (String) value;
        return expected.equals(decoded) ? end : -1;
    }

    /**
     * A plain parameter rejects an empty segment (the next character is '/'), an optional one
     * accepts it, and an eager one consumes the rest of the text; empty input at the end is
     * already handled by endOfString.
     */
    private int matchesParameter(String text, int offset) {
        ParameterModifier modifier = modifier();
        if (modifier == null) {
            int nextSeparator = nextSeparator(text, offset);
            if (nextSeparator == offset)
                return -1;
            return nextSeparator;
        } else if (ParameterModifier.OPTIONAL == modifier) {
            int nextSeparator = nextSeparator(text, offset);
            return nextSeparator;
        } else {
            return text.length();
        }
    }

    /**
     * offset is always below text.length() here, because endOfString rejects a separator at the
     * end before this runs.
     */
    private int matchesSeparator(String text, int offset) {
        char actual = text.charAt(offset);
        if ('/' == actual)
            return offset + 1;
        return -1;
    }

    /**
     * Returns the index of the next '/' at or after offset, or the text length when none remains,
     * so it never returns -1. Example: "ab/c" at offset 0 gives 2.
     */
    private int nextSeparator(String text, int offset) {
        int pathSeparator = text.indexOf('/', offset);
        if (pathSeparator == -1)
            return text.length();
        return pathSeparator;
    }

    /**
     * Pairs names with the comma-split components by position: names (x,y,z) with "1,,3" give x=1,
     * y=null, z=3; "1" leaves y and z null; "1,2,3,4" returns null. String.split drops trailing
     * empty strings, so "1,2," counts as two components.
     */
    private Map<String, String> parseCompoundParameter(String value) {
        ImmutableMap.Builder<String, String> parameters = Immutables.maps().builder();
        Iterable<String> names = names();
        String[] components = value.split(",");
        int i = 0;
        for (String name : names) {
            String component = i < components.length ? components[i] : null;
            if (NullOrEmpty.nullOrEmpty(component)) {
                component = null;
            }
            parameters.add(name, component);
            i++;
        }
        // After the loop, i equals the number of names, so any leftover component means the value
        // had more parts than names.
        if (components.length > i) {
            return null;
        }
        return parameters.build();
    }

    static PathToken compoundParameter(Iterable<String> names, ParameterModifier modifier) {
        return new PathToken(Type.COMPOUND_PARAMETER, Pair.pair(names, modifier));
    }

    /**
     * Returns the shared instance instead of a new token.
     */
    static PathToken glob() {
        return GLOB;
    }

    /**
     * Literal text is compared against URL-decoded segments, so it is held in decoded form.
     */
    static PathToken literal(String text) {
        return new PathToken(Type.LITERAL, text);
    }

    static PathToken parameter(String name, ParameterModifier modifier) {
        return new PathToken(Type.PARAMETER, Pair.pair(name, modifier));
    }

    static PathToken separator() {
        return SEPARATOR;
    }

    private PathToken(Type type, Object value) {
        this.type = type;
        this.value = value;
    }

    private final Type type;
    private final Object value;
    /**
     * Glob and separator carry no value, so one shared instance of each serves every pattern.
     */
    private static final PathToken GLOB = new PathToken(Type.GLOB, null);
    private static final PathToken SEPARATOR = new PathToken(Type.SEPARATOR, null);
}
