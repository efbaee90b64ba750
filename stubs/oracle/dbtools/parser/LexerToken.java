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

    /** Index of the token holding the character offset, or of the last token before it; -1 if none. */
    public static int getTokenAtCharOffset(List<LexerToken> src, int offset) {
        int ret = -1;
        for (int i = 0; i < src.size(); i++) {
            if (src.get(i).begin <= offset) {
                ret = i;
            } else {
                break;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return content;
    }
}
