/*
 * Stand-in for the program's Earley parser: the base of the stand-in grammars. Without a grammar of
 * its own it gives a root over all tokens with one leaf a token.
 */
package oracle.dbtools.parser;

import java.util.List;

public class Earley extends Parser {

    @Override
    public ParseNode parse(List<LexerToken> src) {
        ParseNode root = new ParseNode(0, src.size(), "top");
        for (int i = 0; i < src.size(); i++) {
            root.addChild(new ParseNode(i, i + 1, src.get(i).type.name().toLowerCase()));
        }
        return root;
    }

    /** Parses the tokens into the matrix; the tree is then read with {@link #parse(List)}. */
    public ParseNode parse(List<LexerToken> src, Matrix matrix) {
        ParseNode root = parse(src);
        matrix.root = root;
        return root;
    }
}
