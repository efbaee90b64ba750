/*
 * Stand-in for a token of the program's SQL/PL-SQL lexer: its text, kind and character span.
 */
package oracle.dbtools.parser;

import java.util.List;

public class LexerToken {
    public String content;
    public Token type;
    public int begin;
    public int end;

    public LexerToken(String content, int begin, int end, Token type) {
        this.content = content;
        this.begin = begin;
        this.end = end;
        this.type = type;
    }

    /** The tokens of the input, white space and comments left out. */
    public static List<LexerToken> parse(String input) {
        return Lexer.parse(input);
    }

    /** The tokens of the input; white space and comments are kept when asked. */
    public static List<LexerToken> parse(String input, boolean keepWSandCOMMENTS) {
        return Lexer.parse(input, keepWSandCOMMENTS);
    }

    /** As {@link #parse(String, boolean)}; the lexer's option flags are not told apart here. */
    public static List<LexerToken> parse(String input, boolean keepWSandCOMMENTS, int options) {
        return Lexer.parse(input, keepWSandCOMMENTS, options);
    }

    /** The token holding the character offset, or the last token before it; null if none. */
    public static LexerToken getTokenAtCharOffset(List<LexerToken> src, int offset) {
        LexerToken ret = null;
        for (LexerToken t : src) {
            if (t.begin <= offset) {
                ret = t;
            } else {
                break;
            }
        }
        return ret;
    }

    /** Index of the first token ending at or after the character offset; the token count if none. */
    public static int char2lex(List<LexerToken> src, int offset) {
        for (int i = 0; i < src.size(); i++) {
            if (offset <= src.get(i).end) {
                return i;
            }
        }
        return src.size();
    }

    /** Whether the offset lies inside this string literal, between its quotes. */
    public boolean posInsideLiteral(int offset) {
        return type == Token.QUOTED_STRING && begin < offset && offset < end;
    }

    /** Whether the token is unterminated (an open string, quoted name or comment). */
    public boolean incomplete() {
        return type == Token.INCOMPLETE;
    }

    @Override
    public String toString() {
        return content;
    }
}
