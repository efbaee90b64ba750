/*
 * Stand-in for the program's reader of tables and columns in a parse tree, over the stand-in
 * parser's shallow tree: the inline views of a query and the columns of a select list.
 */
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

public class BasicTabCol {

    /** A column of a select list: its alias (or null) and its expression. */
    public static class Column {
        public String alias;
        public ParseNode colExpr;
    }

    /** The subqueries standing in FROM clauses, by their alias ("inline subquery" when none). */
    public static Map<String, ParseNode> getInlineViewNodes(ParseNode root, List<LexerToken> src) {
        Map<String, ParseNode> ret = new LinkedHashMap<>();
        for (ParseNode ref : root.descendants()) {
            if (!ref.contains("table_reference")) {
                continue;
            }
            ParseNode sub = null;
            String alias = "inline subquery";
            for (ParseNode child : ref.children()) {
                if (child.contains("subquery")) {
                    sub = child;
                } else if (child.contains("alias")) {
                    alias = src.get(child.from).content;
                }
            }
            if (sub != null) {
                ret.put(alias, sub);
            }
        }
        return ret;
    }

    /** The select list of the query node, or null. */
    public static ParseNode getSelectList(ParseNode query) {
        for (ParseNode n : query.descendants()) {
            if (n.contains("select_list")) {
                return n;
            }
        }
        return null;
    }

    /** The columns of a select list. */
    public static ArrayList<Column> extractColumns(ParseNode selectList, List<LexerToken> src, boolean qualified, boolean all) {
        ArrayList<Column> ret = new ArrayList<>();
        if (selectList == null) {
            return ret;
        }
        for (ParseNode term : selectList.children()) {
            Column c = new Column();
            c.colExpr = term;
            for (ParseNode child : term.children()) {
                if (child.contains("expr")) {
                    c.colExpr = child;
                } else if (child.contains("as_alias")) {
                    c.alias = src.get(child.to - 1).content;
                }
            }
            ret.add(c);
        }
        return ret;
    }
}
