package oracle.dbtools.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import oracle.dbtools.common.di.FallbackLog;
import oracle.dbtools.common.headers.HttpHeaderValue;
import oracle.dbtools.common.headers.IgnoredResponseHeaders;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Render Map entries by masking the values based on the entry keys.
 *
 */
public class MaskedRenderer
{
    private final EntryMasker defaultMasker;
    private final Log log;
    private final Map<String, EntryMasker> maskers;

    private MaskedRenderer(Log log, EntryMasker defaultMasker, Map<? extends CharSequence, EntryMasker> maskers)
    {
        this.log = log;

        // Keys are lower-cased on entry and at lookup, making header names case-insensitive; two
        // keys differing only in case collapse to whichever comes last.
        Map<String, EntryMasker> m = new TreeMap<>();

        for (Map.Entry<? extends CharSequence, EntryMasker> entry : maskers.entrySet())
        {
            String key = entry.getKey().toString().toLowerCase();
            EntryMasker value = entry.getValue();
            m.put(key, value);
        }

        this.defaultMasker = defaultMasker;
        this.maskers = m;
    }

    public Builder modify()
    {
        // The builder copies the current maskers, so changes made through it leave this instance
        // untouched.
        return new Builder(log, defaultMasker, maskers);
    }

    /**
     * Replace certain data.
     * Filter headers for tracing or logging purposes.
     * The input is not modified.
     *
     * @param entries Key/Value pairs
     * @return Formatted entries, each terminated by CRLF
     * @see oracle.dbtools.common.headers.IgnoredResponseHeaders Names to be ignored in the filtrate
     */
    public String render(Iterable<? extends Map.Entry<? extends CharSequence, String>> entries)
    {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<? extends CharSequence, String> entry : entries)
        {
            b.append(render(entry));
        }
        return b.toString();
    }

    /**
     * Replace certain data.
     * Filter headers for tracing or logging purposes.
     * The input is not modified.
     *
     * @param entries Key/Value pairs
     * @return Formatted entries, each terminated by CRLF
     * @see oracle.dbtools.common.headers.IgnoredResponseHeaders Names to be ignored in the filtrate
     */
    public String render(Stream<? extends Map.Entry<? extends CharSequence, String>> entries)
    {
        StringBuilder b = new StringBuilder();
        entries.forEach(e -> b.append(render(e)));
        return b.toString();
    }

    /**
     * @see #render(Iterable)
     * @see #render(Stream)
     */
    private String render(Map.Entry<? extends CharSequence, String> entry)
    {
        StringBuilder b = new StringBuilder();

        // Any failure while rendering one entry is logged at fine level and drops only that entry,
        // so one bad header cannot abort the whole trace.
        try
        {
            CharSequence name = entry.getKey();

            // Ignored names produce no line at all, not even an empty one.
            if (isIgnored(name))
                return "";

            String value = entry.getValue();
            String masked = mask(name, value);
            // Each rendered entry is "name: value" followed by CRLF.
            b.append(name).append(": ").append(masked).append("\r\n");
        }
        catch (Throwable t)
        {
            log.fine(t);
        }
        return b.toString();
    }

    /**
     * @see #render(Map.Entry)
     */
    private boolean isIgnored(CharSequence name)
    {
        return IgnoredResponseHeaders.getInstance().isIgnored(name);
    }

    /**
     * @see #render(Map.Entry)
     * @see #masker(CharSequence)
     */
    private String mask(CharSequence name, String value)
    {
        // Names without a specific masker use the default, which is NO_MASKING for the shared
        // instance.
        EntryMasker masker = masker(name);

        try
        {
            return masker.mask(value);
        }
        catch (Throwable t)
        {
            // If a dedicated masker fails, masking every character is tried next, so a parse
            // failure does not expose the raw value; only if that also fails is the value used as
            // given.
            if (NO_MASKING != masker)
            {
                // Try using the fallback
                try
                {
                    return FALLBACK_MASKING.mask(value);
                }
                catch (Throwable t2)
                {
                    // Use the original value
                    return NO_MASKING.mask(value);
                }
            }

            return value;
        }
    }

    /**
     * @see #mask(CharSequence, String)
     */
    private EntryMasker masker(CharSequence name)
    {
        EntryMasker masker = maskers.get(name.toString().toLowerCase());
        if (null == masker)
            return defaultMasker;
        return masker;
    }


    private static class AuthorizationMasking implements EntryMasker
    {
        @Override
        public String mask(String value)
        {
            // The first whitespace-separated token (the scheme, e.g. "Bearer") is kept; every
            // later token is masked.
            HttpHeaderValue headerValue = HttpHeaderValue.parse(value, HttpHeaderValue.DelimiterType.WHITESPACE);
            HttpHeaderValue.Builder masked = HttpHeaderValue.builder(headerValue.delimiterType());
            int position = 0;
            for (HttpHeaderValue.HeaderParameter param : headerValue.parameters())
            {
                if (position == 0)
                {
                    masked.add(param);
                }
                else
                {
                    masked.add(param.mask());
                }
                position++;
            }
            return masked.build().toString();
        }
    }

    private static class CookieMasking implements EntryMasker
    {
        @Override
        public String mask(String value)
        {
            // Only unquoted parameters are masked; parameters of other types are copied unchanged.
            HttpHeaderValue headerValue = HttpHeaderValue.parse(value, HttpHeaderValue.DelimiterType.SEMI_COLON);
            HttpHeaderValue.Builder masked = HttpHeaderValue.builder(headerValue.delimiterType());
            for (HttpHeaderValue.HeaderParameter param : headerValue.parameters())
            {
                switch (param.type())
                {
                    case UNQUOTED:
                        masked.add(param.mask());
                        break;
                    default:
                        masked.add(param);
                }
            }
            return masked.build().toString();
        }
    }


    /**
     * Mask each character of the value in order to avoid leaking secrets.
     */
    private static class FallbackMasking implements EntryMasker
    {
        @Override
        public String mask(String value)
        {
            return Text.mask(value);
        }
    }

    /**
     * Return the value unchanged.
     */
    private static class NoMasking implements EntryMasker
    {
        @Override
        public String mask(String value)
        {
            return value;
        }
    }

    /**
     * Mask values containing sensitive information.
     */
    public interface EntryMasker
    {
        /**
         * @param value The value containing sensitive information to mask
         * @return The value with the sensitive information masked
         */
        String mask(String value);
    }

    /**
     * Fall back by masking each character.
     */
    public static final EntryMasker FALLBACK_MASKING = new FallbackMasking();

    /**
     * No masking
     */
    public static final EntryMasker NO_MASKING = new NoMasking();

    private static final EntryMasker AUTHORIZATION_MASKING = new AuthorizationMasking();
    private static final EntryMasker COOKIE_MASKING = new CookieMasking();

    /**
     * Authorization and both cookie headers are masked; all other headers pass through as they
     * are.
     */
    private static final ImmutableMap<CharSequence, EntryMasker> HTTP_HEADER_MASKERS = Immutables.<CharSequence, EntryMasker>maps().builder()
            .add(HttpHeader.AUTHORIZATION, AUTHORIZATION_MASKING)
            .add(HttpHeader.SET_COOKIE, COOKIE_MASKING)
            .add(HttpHeader.COOKIE, COOKIE_MASKING)
            .build();

    /**
     * Handle certain HTTP header values that should not be logged in their entirety
     */
    private static final MaskedRenderer INSTANCE = new MaskedRenderer(FallbackLog.log(), NO_MASKING, HTTP_HEADER_MASKERS);

    /**
     * @return The shared default instance; use {@link #modify()} to derive a customized one.
     */
    public static MaskedRenderer getInstance() { return INSTANCE; }

    public static class Builder
    {
        private EntryMasker defaultMasker;
        private Log log;
        private final Map<String, EntryMasker> maskers;

        Builder(Log log, EntryMasker defaultMasker, Map<String, EntryMasker> maskers)
        {
            this.log = log;
            this.defaultMasker = defaultMasker;
            // Copied so the builder can be changed freely without affecting the renderer it came
            // from; insertion order is kept until build, where keys are lower-cased again.
            this.maskers = new LinkedHashMap<>(maskers);
        }

        public MaskedRenderer build()
        {
            return new MaskedRenderer(log, defaultMasker, maskers);
        }

        public Builder clear()
        {
            this.maskers.clear();
            return this;
        }

        public Builder defaultMasker(EntryMasker masker)
        {
            this.defaultMasker = masker;
            return this;
        }

        public Builder log(Log log)
        {
            this.log = log;
            return this;
        }

        public Builder set(CharSequence key, EntryMasker masker)
        {
            // Lower-cased like the constructor does, so setting the same header with different
            // case replaces the earlier entry.
            this.maskers.put(key.toString().toLowerCase(), masker);
            return this;
        }
    }
}
