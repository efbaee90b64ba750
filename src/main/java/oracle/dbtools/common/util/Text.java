/*
 * Provides text helpers built around UTF-8: DEFAULT and DEFAULT_CHARSET back getBytes, toString,
 * reader, writer, truncate and the servlet encoding setter. The two HTML escapers replace
 * characters with the entity arrays declared below, and the markdown variant then rewrites link
 * targets. delimited does the shared splitting for the comma and space forms. mask first calls
 * unpad so that base64 padding stays visible after the masked text.
 */
package oracle.dbtools.common.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Comparator;

import javax.servlet.ServletResponse;

public abstract class Text {

    private static final char[] AMPERSAND = "&amp;".toCharArray();

    private static final CharSequence BASE64_ONE_PAD = "=";

    private static final CharSequence BASE64_TWO_PAD = "==";

    /**
     * Regex that absorbs whitespace around each comma, so "a , b" splits into "a" and "b".
     */
    private static final String COMMA_DELIMITED = "\\s*,\\s*";

    private static final String DEFAULT = "UTF-8";

    private static final Charset DEFAULT_CHARSET = Charset.forName(DEFAULT);

    private static final char[] DOUBLE_QUOTE = "&quot;".toCharArray();

    private static final String[] EMPTY = new String[0];

    private static final String ESCAPED_QUOTED = "\\\"";

    private static final char[] GREATER_THAN = "&gt;".toCharArray();

    private static final char[] LESS_THAN = "&lt;".toCharArray();

    private static final char[] QUOTE = "&#x27;".toCharArray();

    private static final String QUOTED = "\"";

    /**
     * Padding variants that unpad recognises alongside '='.
     */
    private static final CharSequence SAFE_BASE64_ONE_PAD = ".";

    private static final CharSequence SAFE_BASE64_TWO_PAD = "..";

    private static final char[] SLASH = "&#x2F;".toCharArray();

    private static final String SPACE_DELIMITED = "\\s+";

    private static final StringComparator STRING_COMPARATOR = new StringComparator();

    private static final class StringComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {
            return o1.compareTo(o2);
        }
    }

    /**
     * Example: maxLength 10 on the trimmed 15-character "abcdefghijklmno" keeps "abc", adds "...",
     * then the last 10 - 6 = 4 characters, giving "abc...lmno". A maxLength below 7 is raised to 7
     * so that at least one tail character fits. Text already within the limit after trimming is
     * returned as it is.
     */
    public static String abbreivate(String text, int maxLength) {
        if (text == null) {
            return null;
        }
        if (maxLength < 7) {
            maxLength = 7;
        }
        text = text.trim();
        int length = text.length();
        if (length <= maxLength) {
            return text;
        }

        StringBuilder b = new StringBuilder(maxLength);
        b.append(text.substring(0, 3));
        b.append("...");
        int remaining = maxLength - 6;
        b.append(text.substring(length - remaining, length));
        return b.toString();
    }

    // Split on commas, trimming leading and trailing spaces
    public static String[] commaDelimited(String text) {
        String delimiter = COMMA_DELIMITED;
        return delimited(text, delimiter);
    }

    public static Comparator<String> comparator() {
        return STRING_COMPARATOR;
    }

    public static final Charset defaultCharset() {
        return DEFAULT_CHARSET;
    }

    public static final String defaultEncoding() {
        return DEFAULT;
    }

    public static String escapeHtml(CharSequence text) {
        if (text == null) {
            return null;
        }
        // One reusable single-character array stands in for characters that need no escaping, so
        // no array is allocated per character.
        char[] unchanged = new char[] { 0 };
        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            unchanged[0] = c;
            char[] escaped = unchanged;
            switch (c) {
            case '<':
                escaped = LESS_THAN;
                break;
            case '>':
                escaped = GREATER_THAN;
                break;
            case '&':
                escaped = AMPERSAND;
                break;
            case '"':
                escaped = DOUBLE_QUOTE;
                break;
            case '\'':
                escaped = QUOTE;
                break;
            // '/' is escaped here but left alone in escapeHtmlKeepMarkdown.
            case '/':
                escaped = SLASH;
                break;
            }
            b.append(escaped);
        }
        return b.toString();
    }

     /**
      * Same escaping as escapeHtml except that '/' is kept, so link URLs stay intact for the
      * regexes below. Example: "[go](JavaScript:run)" becomes "[go](#)" and "[ref]:
      * javascript:run" becomes "[ref]: #". Matching ignores case, and an inline target extends
      * only up to its first ')'.
      */
     public static String escapeHtmlKeepMarkdown(CharSequence text) {
        if (text == null) {
            return null;
        }
        char[] unchanged = new char[] {0};
        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            unchanged[0] = c;
            char[] escaped = unchanged;
            switch (c) {
            case '<':
                escaped = LESS_THAN;
                break;
            case '>':
                escaped = GREATER_THAN;
                break;
            case '&':
                escaped = AMPERSAND;
                break;
            case '"':
                escaped = DOUBLE_QUOTE;
                break;
            case '\'':
                escaped = QUOTE;
                break;
            }
            b.append(escaped);
        }
        // Replace the target of markdown links and link reference definitions pointing at javascript with "#"
        final String cleanTxt = b.toString().replaceAll("(?i:\\[([^\\]]*)\\]\\([^)]*javascript[^)]*\\))", "[$1](#)")
                .replaceAll("(?i:(\\[[^\\]]*\\]:)\\s*\\S*javascript\\S*)", "$1 #");
        return cleanTxt;
    }

    public static byte[] getBytes(String text) {
        return text.getBytes(DEFAULT_CHARSET);
    }

    /**
     * An empty string gives true, because allMatch over no characters is true. Character.isDigit
     * also accepts non-ASCII digits.
     */
    public static boolean isDigits(String text) {
        return text.chars().allMatch(Character::isDigit);
    }

    /**
     * && binds tighter than ||, so any text/ type counts, while application/ types need "+xml".
     * For example, application/atom+xml is text but application/json is not. A null content type
     * gives false.
     */
    public static boolean isText(String contentType) {
        return contentType != null && (contentType.startsWith("text/")
                || contentType.startsWith("application/") && contentType.indexOf("+xml") != -1);
    }

    public static String load(Class<?> typeInPackage, String path) {
        try {
            // getResource resolves path relative to the package of typeInPackage and returns null
            // when nothing is found. That case and any read failure end up as an
            // IllegalStateException.
            try (InputStream in = typeInPackage.getResource(path).openStream()) {
                String text = StreamCopy.string(in);
                return text;
            }
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Example: "abcdefgh" gives "ab__gh", and "abcdef==" gives "ab__ef==" because unpad splits off
     * the padding before masking. A five-character "abcde" gives "ab_de".
     */
    public static String mask(CharSequence value) {
        CharSequence[] maybePadded = unpad(value);
        final CharSequence text = maybePadded[0];
        final CharSequence padding = maybePadded[1];
        
        final int length = text.length();
        StringBuilder b = new StringBuilder();

        switch (length) {
        case 0:
            break;
        case 1:
            b.append(text);
            break;
        case 2:
            b.append(text.charAt(0));
            b.append('_');
            break;
        case 3:
            b.append(text.charAt(0));
            b.append('_');
            b.append(text.charAt(2));
            break;
        case 4:
            b.append(text.subSequence(0, 2));
            b.append('_');
            b.append(text.charAt(3));
            break;
        case 5:
            b.append(text.subSequence(0, 2));
            b.append("_");
            b.append(text.subSequence(length - 2, length));
            break;
        default:
            b.append(text.subSequence(0, 2));
            b.append("__");
            b.append(text.subSequence(length - 2, length));
            break;

        }
        
        if(padding != null) {
            b.append(padding);
        }
        
        return b.toString();
    }

    /**
     * Counts exact char matches only, so 'a' and 'A' are different characters.
     */
    public static int occurencesOf(String text, char c) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            int current = text.charAt(i);
            if (current == c) {
                count++;
            }
        }
        return count;
    }

    /**
     * A length of 0 gives an empty string.
     */
    public static String of(char c, int length) {
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            b.append(c);
        }
        return b.toString();
    }

    public static String quote(String text) {
        StringBuilder b = new StringBuilder(text.length() + 10);
        b.append(QUOTED);
        // Only double quotes are escaped; backslashes pass through unchanged. Example: a"b becomes
        // "a\"b".
        b.append(text.replace(QUOTED, ESCAPED_QUOTED));
        b.append(QUOTED);
        return b.toString();
    }

    /**
     * A null text gives the unquoted literal null. Backslashes are doubled first so that the
     * backslashes added by the later replacements are not doubled again. Example: a"b\ becomes
     * "a\"b\\".
     */
    public static String quoteAsJSONValue(final String text) {
        StringBuilder result = new StringBuilder();

        if (text == null) {
            result.append("null");
        } else {
            result.append(QUOTED);
            result.append(
                    text.replace("\\", "\\\\").
                        replace(QUOTED, ESCAPED_QUOTED).
                        replace("/", "\\/").
                        replace("\b", "\\b").
                        replace("\f", "\\f").
                        replace("\n", "\\n").
                        replace("\r", "\\r").
                        replace("\t", "\\t")
                    );
            result.append(QUOTED);
        }

        return result.toString();
    }

    public static Reader reader(InputStream in) {
        return new InputStreamReader(in, DEFAULT_CHARSET);
    }

    /**
     * Sets UTF-8 only when the content type already set on the response is textual according to
     * isText. A null content type leaves the response unchanged.
     */
    public static void setCharacterEncoding(ServletResponse res) {
        final String contentType = res.getContentType();
        if (Text.isText(contentType)) {
            res.setCharacterEncoding(DEFAULT);
        }
    }

    public static String[] spaceDelimited(String text) {
        return delimited(text, SPACE_DELIMITED);
    }

    /**
     * Example: stripSuffix("file.txt", ".txt") gives "file". An empty suffix returns text
     * unchanged, since endsWith("") is true and nothing is removed.
     */
    public static String stripSuffix(String text, final String suffix) {
        if (text.endsWith(suffix)) {
            return text.substring(0, text.length() - suffix.length());
        }
        return text;
    }

    public static String toString(byte[] bytes) {
        return new String(bytes, DEFAULT_CHARSET);
    }

    public static String trim(String value, char trimChar) {
        if (value == null) {
            return value;
        }

        int len = value.length();
        int st = 0;

        // The leading run of trimChar is skipped first. The second loop's st < len guard stops it
        // once everything is trimmed, so "xxx" with 'x' gives "". Example: "xxabcx" gives "abc".
        while ((st < len) && (value.charAt(st) == trimChar)) {
            st++;
        }
        while ((st < len) && (value.charAt(len - 1) == trimChar)) {
            len--;
        }
        // The original instance is returned when nothing was trimmed.
        return ((st <= 0) && (len >= value.length())) ? value : value.substring(st, len);
    }

    public static String truncate(CharSequence text, int maxBytes) {
        if (text == null) {
            return null;
        }
        // The encoder stops with overflow when the next character's bytes would not fit, so a
        // multi-byte character is never cut in half. Example: maxBytes 3 on "aéb" keeps "aé" (1 +
        // 2 bytes).
        byte[] output = new byte[maxBytes];
        ByteBuffer outBuf = ByteBuffer.wrap(output);
        CharBuffer inBuf = CharBuffer.wrap(text.toString().toCharArray());
        defaultCharset().newEncoder().encode(inBuf, outBuf, true);
        int length = outBuf.position();
        return new String(output, 0, length, defaultCharset());
    }

    public static String upper(String text) {
        if (null == text) {
            return null;
        }
        return text.toUpperCase();
    }

    public static Writer writer(OutputStream out) {
        return new OutputStreamWriter(out, DEFAULT_CHARSET);
    }

    private static String[] delimited(String text, String delimiter) {
        String[] values = EMPTY;
        if (text != null) {
            // Limit -1 keeps trailing empty fields, so "a,b," yields "a", "b" and "". Blank input
            // leaves one empty element, which is replaced by the shared empty array.
            values = text.trim().split(delimiter, -1);
            if (values.length == 1 && values[0].isEmpty()) {
                values = EMPTY;
            }
            for (int i = 0; i < values.length; i++) {
                values[i] = values[i].trim();
            }
        }
        return values;
    }
    
    /**
     * Only values whose length is a positive multiple of 4 are checked. A trailing "=" or "==" (or
     * "." or "..") is split off, so "abc=" gives "abc" and "=". Other values come back whole with
     * empty padding.
     */
    private static CharSequence[] unpad(CharSequence value) {
        int length = value.length();
        if(length < 4 || (length % 4 != 0)) {
            return new CharSequence[] { value, "" };
        }
        
        final int lastChar = value.charAt(length - 1);

        if(lastChar == '=') {
            final int secondLastChar = value.charAt(length - 2);
            if(secondLastChar == '=') {
                return new CharSequence[] { value.subSequence(0, length - 2), BASE64_TWO_PAD};
            }
            return new CharSequence[] { value.subSequence(0, length - 1), BASE64_ONE_PAD};
        }
        
        if(lastChar == '.') {
            final int secondLastChar = value.charAt(length - 2);
            if(secondLastChar == '.') {
                return new CharSequence[] { value.subSequence(0, length - 2), SAFE_BASE64_TWO_PAD};
            }
            return new CharSequence[] { value.subSequence(0, length - 1), SAFE_BASE64_ONE_PAD};
        }
        
        return new CharSequence[] { value, ""};
    }

    private Text() {
        super();
    }

}
