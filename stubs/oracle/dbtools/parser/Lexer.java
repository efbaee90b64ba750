/*
 * Stand-in for the program's SQL/PL-SQL lexer: splits text into strings, quoted names, numbers,
 * names, comments, white space and one-character operators.
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

public class Lexer {

    public static List<LexerToken> parse(String input) {
        return parse(input, false);
    }

    /** The lexer's modes: JSON's, in which a backslash escapes the next character of a "string". */
    public static final int JSON = 161;

    public static List<LexerToken> parse(String input, boolean keepWSandCOMMENTS, int options) {
        return parse(input, keepWSandCOMMENTS, options == JSON);
    }

    public static List<LexerToken> parse(String input, boolean keepWSandCOMMENTS) {
        return parse(input, keepWSandCOMMENTS, false);
    }

    private static List<LexerToken> parse(String input, boolean keepWSandCOMMENTS, boolean json) {
        List<LexerToken> ret = new ArrayList<>();
        int n = input.length();
        int i = 0;
        while (i < n) {
            char c = input.charAt(i);
            int start = i;
            Token type;
            if (Character.isWhitespace(c)) {
                while (i < n && Character.isWhitespace(input.charAt(i))) i++;
                type = Token.WS;
            } else if (c == '-' && input.startsWith("--", i)) {
                while (i < n && input.charAt(i) != '\n') i++;
                type = Token.LINE_COMMENT;
            } else if (c == '/' && input.startsWith("/*", i)) {
                int close = input.indexOf("*/", i + 2);
                i = close < 0 ? n : close + 2;
                type = close < 0 ? Token.INCOMPLETE : Token.COMMENT;
            } else if (c == '\'' || ((c == 'q' || c == 'Q' || c == 'n' || c == 'N') && i + 1 < n && input.charAt(i + 1) == '\'')) {
                i = quoted(input, c == '\'' ? i : i + 1);
                type = i < 0 ? Token.INCOMPLETE : Token.QUOTED_STRING;
                if (i < 0) i = n;
            } else if (c == '"' || c == '`') {
                int close = input.indexOf(c, i + 1);
                while (json && close > 0 && backslashes(input, close) % 2 == 1) {
                    close = input.indexOf(c, close + 1);
                }
                i = close < 0 ? n : close + 1;
                type = close < 0 ? Token.INCOMPLETE : Token.DQUOTED_STRING;
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(input.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(input.charAt(i)) || input.charAt(i) == '.')) i++;
                if (i + 1 < n && (input.charAt(i) == 'e' || input.charAt(i) == 'E')
                        && (Character.isDigit(input.charAt(i + 1)) || "+-".indexOf(input.charAt(i + 1)) >= 0)) {
                    i += 2;
                    while (i < n && Character.isDigit(input.charAt(i))) i++;
                }
                type = Token.DIGITS;
            } else if (Character.isLetter(c) || c == '_') {
                while (i < n && (Character.isLetterOrDigit(input.charAt(i)) || "_$#".indexOf(input.charAt(i)) >= 0)) i++;
                type = Token.IDENTIFIER;
            } else {
                i++;
                type = Token.OPERATION;
            }
            if (keepWSandCOMMENTS || (type != Token.WS && type != Token.COMMENT && type != Token.LINE_COMMENT)) {
                ret.add(new LexerToken(input.substring(start, i), start, i, type));
            }
        }
        return ret;
    }

    /** The number of backslashes right before the offset. */
    private static int backslashes(String input, int at) {
        int n = 0;
        while (at - n - 1 >= 0 && input.charAt(at - n - 1) == '\\') {
            n++;
        }
        return n;
    }

    /** End of the string literal opening at {@code quote}, q'[..]' forms included; -1 if unclosed. */
    private static int quoted(String input, int quote) {
        int n = input.length();
        boolean q = quote > 0 && (input.charAt(quote - 1) == 'q' || input.charAt(quote - 1) == 'Q')
                && (quote < 2 || !Character.isLetterOrDigit(input.charAt(quote - 2)));
        if (q && quote + 1 < n) {
            char open = input.charAt(quote + 1);
            char close = open == '[' ? ']' : open == '{' ? '}' : open == '(' ? ')' : open == '<' ? '>' : open;
            int end = input.indexOf(close + "'", quote + 2);
            return end < 0 ? -1 : end + 2;
        }
        for (int i = quote + 1; i < n; i++) {
            if (input.charAt(i) == '\'') {
                if (i + 1 < n && input.charAt(i + 1) == '\'') {
                    i++;
                } else {
                    return i + 1;
                }
            }
        }
        return -1;
    }
}
