/*
 * Lists header names as constants that can be passed wherever a `CharSequence` is accepted.
 * `charAt`, `length`, `subSequence` and `toString` all delegate to the header's text, so a
 * constant behaves as that exact string. Use `matches` to compare against names read from
 * requests, because HTTP header names are case-insensitive.
 */
package oracle.dbtools.http;

/**
 * Names of the HTTP headers the program reads or writes.
 */
public enum HttpHeader implements CharSequence {
    ACCEPT("Accept"),
    ACCEPT_CHARSET("Accept-Charset"),
    ACCEPT_ENCODING("Accept-Encoding"),
    ACCEPT_LANGUAGE("Accept-Language"),
    ALLOW("Allow"),
    AUTHORIZATION("Authorization"),
    CACHE_CONTROL("Cache-Control"),
    CONTENT_TYPE("Content-Type"),
    COOKIE("Cookie"),
    IF_MODIFIED_SINCE("If-Modified-Since"),
    IF_NONE_MATCH("If-None-Match"),
    ORIGIN("Origin"),
    SET_COOKIE("Set-Cookie"),
    WWW_AUTHENTICATE("WWW-Authenticate");

    private HttpHeader(String text) {
        this.text = text;
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    /**
     * @return true when the name is this header's, ignoring case
     */
    public boolean matches(CharSequence name) {
        // A `null` name gives false instead of throwing. Comparing through `toString` lets any
        // `CharSequence`, including another constant, be matched.
        return name != null && text.equalsIgnoreCase(name.toString());
    }

    public String text() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    private final String text;
}
