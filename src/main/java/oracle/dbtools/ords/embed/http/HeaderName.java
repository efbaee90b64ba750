package oracle.dbtools.ords.embed.http;

import java.util.Locale;

import oracle.dbtools.common.util.CharSequenceMixin;

/**
 * An HTTP header name in one normal form, so that names differing only in case are equal: each
 * word starts with a capital, the rest is lower case (e.g. {@code Content-Type}).
 */
public final class HeaderName extends CharSequenceMixin {

    /**
     * @param name a header name in any case
     * @return the name in normal form
     */
    public static HeaderName from(CharSequence name) {
        // The name is already in normal form, so it is returned as it is.
        if (name instanceof HeaderName) {
            return (HeaderName) name;
        }
        // Locale.ROOT keeps case mapping independent of the default locale. A null name throws
        // NullPointerException, and an empty one gives an empty name.
        String text = name.toString().trim().toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder(text.length());
        boolean start = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            b.append(start ? Character.toUpperCase(c) : c);
            // A capital follows every hyphen, so " x-FORWARDED-for " becomes X-Forwarded-For.
            start = c == '-';
        }
        return new HeaderName(b);
    }

    private HeaderName(CharSequence text) {
        super(text);
    }

    private static final long serialVersionUID = 1L;
}
