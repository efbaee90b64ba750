package oracle.dbtools.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Helpers of the parser's users: resources, name case, spans packed in a long, padding. */
public class Service {

    /** The text of a resource beside the class (or at an absolute resource path). */
    public static String readFile(Class<?> c, String name) throws IOException {
        // A resource that is not found opens as null, and that is turned into an IOException here.
        try (InputStream in = c.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " not found");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text of a file. */
    public static String readFile(String filename) throws IOException {
        return new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.UTF_8);
    }

    /** A database name as the dictionary holds it: a quoted name without its quotes, others in upper case. */
    public static String handleMixedCase(String name) {
        if (name == null) {
            return null;
        }
        // Length above 1 keeps a lone " from counting as both the opening and the closing quote.
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name.toUpperCase();
    }

    /**
     * The flag is ignored, so the result is the same as the one-argument form.
     */
    public static String handleMixedCase(String name, boolean quoted) {
        return handleMixedCase(name);
    }

    /** The name quoted when it is not a plain upper-case name. */
    public static String addDoubleQuote(String name) {
        // Names already quoted, and plain names such as EMP_1, pass through. For example, emp
        // becomes "emp".
        if (name == null || name.startsWith("\"") || name.matches("[A-Z][A-Z0-9_$#]*")) {
            return name;
        }
        return "\"" + name + "\"";
    }

    /** Two ints packed in a long: x in the high half, y in the low. */
    public static long lPair(int x, int y) {
        // y is masked to 32 bits so a negative y does not sign-extend over x. E.g. lPair(1, -1) is
        // 0x00000001FFFFFFFF; lX gives 1 and lY gives -1.
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }

    public static int lX(long pair) {
        // The arithmetic shift keeps the sign of x.
        return (int) (pair >> 32);
    }

    public static int lY(long pair) {
        // The cast keeps the low 32 bits, which restores the sign of y.
        return (int) pair;
    }

    /** The prefix followed by the filler repeated to the given length. */
    public static String identln(int length, String prefix, String filler) {
        // A prefix at or past the length comes back unchanged. A filler longer than one character
        // may overshoot the length.
        StringBuilder ret = new StringBuilder(prefix);
        while (ret.length() < length) {
            ret.append(filler);
        }
        return ret.toString();
    }

    /** The text padded with spaces to the given length. */
    public static String padln(String text, int length) {
        return identln(length, text, " ");
    }

    /** The offsets at which the lines of the text begin (0 first). */
    public static int[] lineMap(String text) {
        // There is one start per line, so text with k newlines gives k+1 starts, and a trailing
        // newline adds an empty last line. E.g. "a\nbc" gives {0, 2}.
        java.util.List<Integer> starts = new java.util.ArrayList<>();
        starts.add(0);
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                starts.add(i + 1);
            }
        }
        int[] ret = new int[starts.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = starts.get(i);
        }
        return ret;
    }

    /** The offset at which the 0-based line begins; past the last line, the last line's. */
    public static int lineNo2CharPos0(int[] lineMap, int line) {
        return lineMap[Math.max(0, Math.min(line, lineMap.length - 1))];
    }

    /** The offset at which the 1-based line begins. */
    public static int lineNo2CharPos1(int[] lineMap, int line) {
        return lineNo2CharPos0(lineMap, line - 1);
    }

    /** The 0-based line holding the offset. */
    public static int charPos2LineNo0(int[] lineMap, int pos) {
        int i = java.util.Arrays.binarySearch(lineMap, pos);
        return Math.max(0, i >= 0 ? i : -i - 2);
    }

    /** The 1-based line holding the offset. */
    public static int charPos2LineNo1(int[] lineMap, int pos) {
        return charPos2LineNo0(lineMap, pos) + 1;
    }

    /** The 1-based line of the text holding the offset. */
    public static int charPos2LineNo(String text, int pos) {
        // This builds the line map on every call.
        return charPos2LineNo1(lineMap(text), pos);
    }
}
