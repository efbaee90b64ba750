/*
 * Stand-in for the program's syntax error: the stand-in parser reports unbalanced brackets (as the
 * grammar pairs them), unclosed strings, quoted names and comments, at the token where they go wrong.
 */
package oracle.dbtools.parser.plsql;

import java.util.List;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Token;

public class SyntaxError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    /** Line and column (0-based) of the error; offset is its column too, as the language server reads it. */
    public final int offset;
    public final int line;
    public final int column;
    public final String code;

    public SyntaxError(String message, String code, int offset, int line, int column) {
        super(message);
        this.code = code;
        this.offset = offset;
        this.line = line;
        this.column = column;
    }

    public static SyntaxError checkSyntax(String input, String[] symbols, List<LexerToken> src, Earley earley, Matrix matrix) {
        return checkSyntax(input, symbols, src, earley, matrix, "^^^", null);
    }

    /** The first error of the tokens, with the line it stands on marked below; null if none. */
    public static SyntaxError checkSyntax(String input, String[] symbols, List<LexerToken> src, Earley earley, Matrix matrix,
            String marker, String messageKey) {
        java.util.Deque<LexerToken> open = new java.util.ArrayDeque<>();
        LexerToken bad = null;
        for (LexerToken t : src) {
            if (t.type == Token.INCOMPLETE) {
                bad = t;
                break;
            }
            if (earley == null ? "(".equals(t.content) : earley.opens(t.content)) {
                open.push(t);
            } else if (")".equals(t.content) && open.poll() == null) {
                bad = t;
                break;
            }
        }
        if (bad == null) {
            bad = open.peekLast();
        }
        if (bad == null) {
            return null;
        }
        int lineStart = input.lastIndexOf('\n', bad.begin - 1) + 1;
        int lineEnd = input.indexOf('\n', bad.begin);
        String text = input.substring(lineStart, lineEnd < 0 ? input.length() : lineEnd);
        int line = 0;
        for (int i = 0; i < lineStart; i++) {
            if (input.charAt(i) == '\n') {
                line++;
            }
        }
        int column = bad.begin - lineStart;
        String message = "Syntax Error at line " + (line + 1) + ", column " + column + "\n" + text + "\n"
                + " ".repeat(column) + marker + "\n";
        return new SyntaxError(message, bad.content, column, line, column);
    }

    /**
     * The N heaviest rules recognized where the error stands whose expected symbol starts with the
     * prefix. The stand-in parser recognizes no grammar rules, so the list is empty.
     */
    public java.util.List<oracle.dbtools.parser.RecognizedRule> topNrules(int n, boolean all, String prefix) {
        return new java.util.LinkedList<>();
    }

    /** The message with the line of the error marked. */
    public String getDetailedMessage() {
        return getMessage();
    }
}
