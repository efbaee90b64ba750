/*
 * Stand-in for the program's Earley recognition matrix. The stand-in parsers keep only the tree
 * they built; cells are empty.
 */
package oracle.dbtools.parser;

public class Matrix {
    public final Earley earley;
    ParseNode root;
    /** The tokens of the last parse into this matrix. */
    public java.util.List<LexerToken> src;

    public Matrix(Earley earley) {
        this.earley = earley;
    }

    public Parser.EarleyCell get(int x, int y) {
        return null;
    }

    /** The tree of the last parse into this matrix, or null. */
    public ParseNode root() {
        return root;
    }
}
