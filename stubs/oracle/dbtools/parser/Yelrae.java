/*
 * Stand-in for the program's tree builder over an Earley matrix: the stand-in parsers build the
 * tree while they parse, so it is the tree kept in the matrix.
 */
package oracle.dbtools.parser;

import java.util.List;

public class Yelrae {

    public static ParseNode duplexParse(Earley earley, List<LexerToken> src, Matrix matrix) {
        return matrix.root != null ? matrix.root : earley.parse(src, matrix);
    }
}
