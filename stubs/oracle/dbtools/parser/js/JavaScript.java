/*
 * Stand-in for the program's JavaScript parser: a root over the tokens, string literals marked
 * "jLiteral", names "identifier"; after a dot a member name is expected, elsewhere a name.
 */
package oracle.dbtools.parser.js;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;

public class JavaScript extends Earley {
    private static JavaScript instance;

    public static synchronized JavaScript getInstance() {
        if (instance == null) {
            instance = new JavaScript();
        }
        return instance;
    }

    @Override
    public ParseNode parse(List<LexerToken> src) {
        ParseNode root = new ParseNode(0, src.size(), "javascript");
        for (int i = 0; i < src.size(); i++) {
            Token t = src.get(i).type;
            root.addChild(new ParseNode(i, i + 1, t == Token.QUOTED_STRING || t == Token.DQUOTED_STRING || t == Token.INCOMPLETE
                    ? "jLiteral" : t == Token.IDENTIFIER ? "identifier" : t.name().toLowerCase()));
        }
        return root;
    }

    @Override
    public Set<Long> predict(int pos, Matrix matrix) {
        Set<Long> ret = new TreeSet<>();
        List<LexerToken> src = matrix.src;
        boolean member = src != null && 0 < pos && pos <= src.size() && ".".equals(src.get(pos - 1).content);
        ret.add(prediction("identifier", member ? "member_expression" : "expression"));
        if (src != null && 0 < pos && pos <= src.size() && "(".equals(src.get(pos - 1).content)) {
            ret.add(prediction("arguments", "call_expression"));
        }
        return ret;
    }
}
