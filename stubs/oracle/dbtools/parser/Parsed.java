/*
 * Stand-in for a parsed text: the input, its tokens and the tree the stand-in parser builds.
 */
package oracle.dbtools.parser;

import java.util.List;

import oracle.dbtools.parser.plsql.SyntaxError;

public class Parsed {
    private final String input;
    private final List<LexerToken> src;
    private ParseNode root;
    private Earley earley;
    private String[] rootSymbols;
    private Matrix matrix;

    public Parsed(String input, List<LexerToken> src, ParseNode root) {
        this.input = input;
        this.src = src;
        this.root = root;
    }

    public Parsed(String input, List<LexerToken> src, Earley earley, String rootSymbol) {
        this(input, src, earley, rootSymbol == null ? null : new String[] { rootSymbol });
    }

    public Parsed(String input, List<LexerToken> src, Earley earley, String[] rootSymbols) {
        this.input = input;
        this.src = src;
        this.earley = earley;
        this.rootSymbols = rootSymbols;
    }

    public Parsed(String input, Earley earley, String rootSymbol) {
        this(input, Lexer.parse(input), earley, rootSymbol);
    }

    public String getInput() {
        return input;
    }

    public List<LexerToken> getSrc() {
        return src;
    }

    public ParseNode getRoot() {
        if (root == null) {
            root = earley.parse(src, getMatrix());
        }
        return root;
    }

    public Matrix getMatrix() {
        if (matrix == null) {
            matrix = new Matrix(earley);
            if (root == null && earley != null) {
                root = earley.parse(src, matrix);
            }
        }
        return matrix;
    }

    /** The first syntax error of the input, or null. */
    public SyntaxError getSyntaxError() {
        return SyntaxError.checkSyntax(input, rootSymbols, src, earley, getMatrix());
    }
}
