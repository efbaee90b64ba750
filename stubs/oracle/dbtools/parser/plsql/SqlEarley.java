/*
 * Stand-in for the program's SQL/PL-SQL Earley parser. It builds a shallow tree by hand: statements;
 * in queries the WITH, SELECT, FROM, WHERE, GROUP BY, HAVING and ORDER BY clauses and their list
 * items; in CREATE statements the object type and name and the data types that columns, attributes
 * and parameters reference; names, binds and passwords. Node symbols follow the grammar's names.
 */
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;

public class SqlEarley extends Earley {
    public static boolean visualize = false;
    private static SqlEarley instance;

    private final String[] topSymbols;

    private SqlEarley(String[] topSymbols) {
        this.topSymbols = topSymbols;
    }

    public static synchronized SqlEarley getInstance() {
        if (instance == null) {
            instance = new SqlEarley(new String[] { "sql_statements" });
        }
        return instance;
    }

    public static SqlEarley partialRecognizer() {
        return getInstance();
    }

    /** A parser whose input is one of the given symbols, e.g. "select_term". */
    public static SqlEarley newPartialRecognizer(String[] topSymbols) {
        return new SqlEarley(topSymbols);
    }

    /** Prints the tree of each argument. */
    public static void main(String[] args) {
        for (String input : args) {
            List<LexerToken> src = oracle.dbtools.parser.Lexer.parse(input);
            getInstance().parse(src).printTree();
        }
    }

    /**
     * What the text before the token position lets follow, read from the nearest clause keyword
     * before it at the same parenthesis depth: after FROM, JOIN, UPDATE, INTO or a comma of the
     * FROM clause a table reference; after a dot a column or a package's routine; in the select
     * list, conditions and other clauses an expression (a column, a name, in conditions a
     * condition); at a statement's start the statement keywords.
     */
    @Override
    public Set<Long> predict(int pos, oracle.dbtools.parser.Matrix matrix) {
        List<LexerToken> src = matrix.src == null ? new ArrayList<>() : matrix.src;
        Set<Long> ret = new java.util.TreeSet<>();
        String prev = pos > 0 && pos <= src.size() ? src.get(pos - 1).content.toUpperCase() : ";";
        if (".".equals(prev) && pos > 1) {
            for (String s : new String[] { "column", "identifier", "expr", "function_call" }) {
                ret.add(prediction(s, "expr"));
            }
            return ret;
        }
        String clause = ";";
        int depth = 0;
        for (int i = pos - 1; i >= 0 && i < src.size(); i--) {
            String t = src.get(i).content.toUpperCase();
            if (")".equals(t)) {
                depth++;
            } else if ("(".equals(t) && --depth < 0) {
                if (i > 0 && src.get(i - 1).type == Token.IDENTIFIER && !CLAUSES.contains(src.get(i - 1).content.toUpperCase())) {
                    clause = "ARG";
                    break;
                }
                depth = 0;
            } else if (depth == 0 && (CLAUSES.contains(t) || JOINS.contains(t) || ";".equals(t)
                    || Arrays.asList("UPDATE", "INTO", "SET", "VALUES", "BEGIN", "DECLARE", "THEN", "ELSE", "LOOP", "BY").contains(t))) {
                clause = t;
                break;
            }
        }
        boolean listStart = prev.equals(clause) || ",".equals(prev) || "(".equals(prev);
        switch (clause) {
        case "FROM":
        case "JOIN":
        case "UPDATE":
        case "INTO":
            if (listStart) {
                ret.add(prediction("table_reference", "from_clause"));
                ret.add(prediction("query_table_expression", "table_reference"));
            } else {
                for (String kw : new String[] { "'WHERE'", "'JOIN'", "'GROUP'", "'ORDER'", "'LEFT'", "'INNER'" }) {
                    ret.add(prediction(kw, "query_block"));
                }
            }
            break;
        case ";":
        case "BEGIN":
        case "DECLARE":
        case "THEN":
        case "ELSE":
        case "LOOP":
            if (!"DECLARE".equals(clause) && !";".equals(clause)) {
                ret.add(prediction("stmt", "seq_of_stmts"));
                ret.add(prediction("identifier", "stmt"));
                ret.add(prediction("function_call", "stmt"));
            }
            for (String kw : new String[] { "'SELECT'", "'INSERT'", "'UPDATE'", "'DELETE'", "'MERGE'", "'CREATE'", "'ALTER'",
                    "'DROP'", "'BEGIN'", "'DECLARE'", "'WITH'", "'CONNECT'" }) {
                ret.add(prediction(kw, "sql_statement"));
            }
            break;
        case "ARG":
            ret.add(prediction("arg", "paren_expr_list"));
            ret.add(prediction("expr", "arg"));
            ret.add(prediction("identifier", "expr"));
            ret.add(prediction("column", "expr"));
            break;
        default:
            if (listStart || !src.isEmpty() && pos > 0 && pos <= src.size() && src.get(pos - 1).type == Token.OPERATION
                    || Arrays.asList("AND", "OR", "NOT", "WHERE", "ON", "HAVING").contains(prev)) {
                ret.add(prediction("expr", clause.toLowerCase() + "_clause"));
                ret.add(prediction("column", "expr"));
                ret.add(prediction("identifier", "expr"));
                ret.add(prediction("function_call", "expr"));
                if (Arrays.asList("WHERE", "ON", "HAVING").contains(clause)) {
                    ret.add(prediction("condition", clause.toLowerCase() + "_clause"));
                }
            } else {
                for (String kw : new String[] { "'FROM'", "'WHERE'", "'AND'", "'ORDER'", "'GROUP'" }) {
                    ret.add(prediction(kw, "query_block"));
                }
            }
        }
        return ret;
    }

    @Override
    public ParseNode parse(List<LexerToken> src) {
        String top = topSymbols[0];
        if ("select_term".equals(top)) {
            return new Builder(src).selectTerm(0, src.size());
        }
        if ("condition".equals(top) || "expr".equals(top)) {
            ParseNode ret = new ParseNode(0, src.size(), top);
            new Builder(src).inner(ret, 0, src.size());
            return ret;
        }
        return new Builder(src).statements();
    }

    private static final Set<String> CLAUSES = new HashSet<>(Arrays.asList("SELECT", "FROM", "WHERE", "GROUP", "HAVING",
            "ORDER", "CONNECT", "START", "FETCH", "OFFSET", "FOR", "UNION", "INTERSECT", "MINUS", "EXCEPT", "MODEL", "WINDOW"));
    private static final Set<String> JOINS = new HashSet<>(Arrays.asList("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS",
            "NATURAL", "OUTER", "ON", "USING", "APPLY"));
    private static final Set<String> MODIFIERS = new HashSet<>(Arrays.asList("OR", "REPLACE", "EDITIONABLE", "NONEDITIONABLE",
            "EDITIONING", "FORCE", "NOFORCE", "NO", "PUBLIC", "UNIQUE", "BITMAP", "GLOBAL", "TEMPORARY", "PRIVATE", "SHARDED",
            "DUPLICATED", "IMMUTABLE", "BLOCKCHAIN", "IF", "NOT", "EXISTS", "MULTIVALUE", "SECURE"));
    private static final Set<String> TWO_WORD_TYPES = new HashSet<>(Arrays.asList("PACKAGE BODY", "TYPE BODY",
            "MATERIALIZED VIEW", "DATABASE LINK", "JAVA SOURCE", "JAVA CLASS", "JSON RELATIONAL", "ANALYTIC VIEW",
            "ATTRIBUTE DIMENSION"));
    private static final Set<String> NOT_COLUMNS = new HashSet<>(Arrays.asList("CONSTRAINT", "PRIMARY", "UNIQUE", "FOREIGN",
            "CHECK", "SUPPLEMENTAL", "PERIOD", "MEMBER", "STATIC", "CONSTRUCTOR", "MAP", "ORDER", "FINAL", "OVERRIDING", "NOT",
            "INSTANTIABLE", "SCOPE", "REF"));
    private static final Set<String> PARAM_MODES = new HashSet<>(Arrays.asList("IN", "OUT", "NOCOPY"));

    /** Builds the tree over one token list. */
    private static class Builder {
        final List<LexerToken> src;

        Builder(List<LexerToken> src) {
            this.src = src;
        }

        String word(int i) {
            return i < src.size() && src.get(i).type == Token.IDENTIFIER ? src.get(i).content.toUpperCase() : "";
        }

        boolean is(int i, String content) {
            return i < src.size() && content.equals(src.get(i).content);
        }

        boolean isName(int i) {
            return i < src.size() && (src.get(i).type == Token.IDENTIFIER || src.get(i).type == Token.DQUOTED_STRING);
        }

        /** Index past the parenthesis closing the one at i. */
        int close(int i, int to) {
            int depth = 0;
            for (int j = i; j < to; j++) {
                if (is(j, "(")) {
                    depth++;
                } else if (is(j, ")") && --depth == 0) {
                    return j + 1;
                }
            }
            return to;
        }

        /** Index past a dotted name starting at i (name[.name]*[@link]). */
        int name(int i, int to) {
            int j = i;
            if (!isName(j) || j >= to) {
                return i;
            }
            j++;
            while (j + 1 < to && (is(j, ".") || is(j, "@")) && isName(j + 1)) {
                j += 2;
            }
            return j;
        }

        ParseNode statements() {
            ParseNode root = new ParseNode(0, src.size(), "sql_statements");
            int start = 0;
            boolean plsql = false;
            for (int i = 0; i < src.size(); i++) {
                if (i == start) {
                    plsql = isPlsql(i);
                }
                boolean end = plsql ? is(i, "/") && i > start && is(i - 1, ";") : is(i, ";") || (is(i, "/") && i == start);
                if (end || i == src.size() - 1) {
                    // a script block keeps its closing "/"
                    int stop = end ? (plsql && !"SCRIPT".equals(word(start)) ? i : i + 1) : i + 1;
                    if (stop > start) {
                        statement(root, start, stop);
                    }
                    start = i + 1;
                }
            }
            return root;
        }

        boolean isPlsql(int i) {
            String w = word(i);
            if ("DECLARE".equals(w) || "BEGIN".equals(w) || "PROCEDURE".equals(w) || "FUNCTION".equals(w) || "SCRIPT".equals(w)) {
                return true;
            }
            if (!"CREATE".equals(w)) {
                return false;
            }
            for (int j = i + 1; j < src.size() && j < i + 8; j++) {
                String t = word(j);
                if (Arrays.asList("PROCEDURE", "FUNCTION", "PACKAGE", "TRIGGER", "TYPE", "LIBRARY").contains(t)) {
                    return !"TYPE".equals(t) || !isTypeSpecWithoutBody(j);
                }
                if (!MODIFIERS.contains(t)) {
                    return false;
                }
            }
            return false;
        }

        boolean isTypeSpecWithoutBody(int j) {
            return false;
        }

        void statement(ParseNode parent, int from, int to) {
            int end = is(to - 1, ";") ? to - 1 : to;
            ParseNode stmt = parent.addChild(new ParseNode(from, to, "sql_statement"));
            String w = word(from);
            if ("SELECT".equals(w) || "WITH".equals(w) || is(from, "(")) {
                stmt.addSymbol("query");
                query(stmt, from, end);
            } else if ("CREATE".equals(w) || "ALTER".equals(w) || "DROP".equals(w)) {
                stmt.addSymbol("ddl");
                ddl(stmt, from, end);
            } else if ("CONNECT".equals(w) || "CONN".equals(w)) {
                stmt.addSymbol("connect");
                for (int i = from + 1; i < end; i++) {
                    if (is(i, "/")) {
                        int j = i + 1;
                        while (j < end && !is(j, "@")) {
                            j++;
                        }
                        if (j > i + 1) {
                            stmt.addChild(new ParseNode(i + 1, j, "password"));
                        }
                        break;
                    }
                }
            } else if ("SCRIPT".equals(w)) {
                stmt.addSymbol("script");
            } else if ("DECLARE".equals(w) || "BEGIN".equals(w)) {
                block(stmt, from, to);
            } else if ("PROCEDURE".equals(w) || "FUNCTION".equals(w)) {
                subprgBody(stmt, from, to);
            } else {
                if (Arrays.asList("INSERT", "UPDATE", "DELETE", "MERGE").contains(w)) {
                    stmt.addSymbol("dml");
                }
                inner(stmt, from, end);
            }
        }

        /** Labels what lies inside a span: subqueries, binds, names, passwords. */
        void inner(ParseNode parent, int from, int to) {
            for (int i = from; i < to; i++) {
                if (is(i, "(") && ("SELECT".equals(word(i + 1)) || "WITH".equals(word(i + 1)))) {
                    int c = close(i, to);
                    ParseNode sub = parent.addChild(new ParseNode(i + 1, c - 1, "subquery", "query"));
                    query(sub, i + 1, c - 1);
                    i = c - 1;
                } else if (is(i, ":") && i + 1 < to && !is(i + 1, "=")
                        && (src.get(i + 1).type == Token.IDENTIFIER || src.get(i + 1).type == Token.DIGITS)) {
                    ParseNode bind = parent.addChild(new ParseNode(i, i + 2, "bind_var"));
                    if ((i + 3 < to && is(i + 2, ":") && is(i + 3, "=")) || "INTO".equals(word(i - 1)) || is(i - 1, ",") && intoList(i, from)) {
                        bind.addSymbol("assignedBind");
                    }
                    i++;
                } else if ("IDENTIFIED".equals(word(i)) && "BY".equals(word(i + 1)) && i + 2 < to) {
                    parent.addChild(new ParseNode(i + 2, i + 3, "password"));
                    i += 2;
                } else if ("RETURN".equals(word(i)) && i > from && (is(i - 1, ")") || isName(i - 1)) && isName(i + 1)
                        && parent.contains("ddl")) {
                    int n = name(i + 1, to);
                    parent.addChild(new ParseNode(i, n, "return")).addChild(new ParseNode(i + 1, n, "datatype"));
                    i = n - 1;
                } else if (src.get(i).type == Token.IDENTIFIER) {
                    parent.addChild(new ParseNode(i, i + 1, "identifier"));
                }
            }
        }

        boolean intoList(int i, int from) {
            for (int j = i - 1; j >= from; j--) {
                if ("INTO".equals(word(j))) {
                    return true;
                }
                if (!is(j, ",") && !isName(j) && !is(j, ":")) {
                    return false;
                }
            }
            return false;
        }

        void query(ParseNode parent, int from, int to) {
            // Set operators split the query into blocks
            int blockStart = from;
            int depth = 0;
            List<int[]> blocks = new ArrayList<>();
            for (int i = from; i < to; i++) {
                if (is(i, "(")) {
                    depth++;
                } else if (is(i, ")")) {
                    depth--;
                } else if (depth == 0 && Arrays.asList("UNION", "INTERSECT", "MINUS", "EXCEPT").contains(word(i))) {
                    blocks.add(new int[] { blockStart, i });
                    blockStart = "ALL".equals(word(i + 1)) ? i + 2 : i + 1;
                }
            }
            blocks.add(new int[] { blockStart, to });
            if (blocks.size() == 1) {
                queryBlock(parent, from, to);
            } else {
                for (int[] b : blocks) {
                    if (b[1] > b[0]) {
                        ParseNode sub = parent.addChild(new ParseNode(b[0], b[1], "subquery"));
                        queryBlock(sub, b[0], b[1]);
                    }
                }
            }
        }

        void queryBlock(ParseNode parent, int from, int to) {
            if (is(from, "(") && close(from, to) == to) {
                ParseNode sub = parent.addChild(new ParseNode(from + 1, to - 1, "subquery"));
                query(sub, from + 1, to - 1);
                return;
            }
            parent.addSymbol("query_block");
            // clause starts at depth 0
            List<Integer> starts = new ArrayList<>();
            int depth = 0;
            boolean inWith = "WITH".equals(word(from));
            for (int i = from; i < to; i++) {
                if (is(i, "(")) {
                    depth++;
                } else if (is(i, ")")) {
                    depth--;
                } else if (depth == 0 && (i == from || CLAUSES.contains(word(i)))) {
                    if (inWith && i > from && !"SELECT".equals(word(i))) {
                        continue;
                    }
                    if ("START".equals(word(i)) && !"WITH".equals(word(i + 1))) {
                        continue;
                    }
                    if ("FOR".equals(word(i)) && !"UPDATE".equals(word(i + 1))) {
                        continue;
                    }
                    if ("SELECT".equals(word(i))) {
                        inWith = false;
                    }
                    starts.add(i);
                }
            }
            starts.add(to);
            for (int k = 0; k + 1 < starts.size(); k++) {
                clause(parent, starts.get(k), starts.get(k + 1));
            }
        }

        void clause(ParseNode parent, int from, int to) {
            String w = word(from);
            switch (w) {
            case "WITH": {
                ParseNode with = parent.addChild(new ParseNode(from, to, "withClause", "with_clause"));
                for (int[] item : split(from + 1, to)) {
                    ParseNode f = with.addChild(new ParseNode(item[0], item[1], "subquery_factoring_clause"));
                    inner(f, item[0], item[1]);
                }
                break;
            }
            case "SELECT": {
                ParseNode clause = parent.addChild(new ParseNode(from, to, "select_clause"));
                int i = from + 1;
                while (Arrays.asList("DISTINCT", "ALL", "UNIQUE").contains(word(i))) {
                    i++;
                }
                int into = i;
                while (into < to && !"INTO".equals(word(into))) {
                    into = is(into, "(") ? close(into, to) : into + 1;
                }
                ParseNode list = clause.addChild(new ParseNode(i, into, "select_list"));
                for (int[] item : split(i, into)) {
                    list.addChild(selectTerm(item[0], item[1]));
                }
                if (into < to) {
                    inner(clause.addChild(new ParseNode(into, to, "into_clause")), into + 1, to);
                }
                break;
            }
            case "FROM": {
                ParseNode clause = parent.addChild(new ParseNode(from, to, "from_clause"));
                fromItems(clause, from + 1, to);
                break;
            }
            case "WHERE":
            case "HAVING": {
                ParseNode clause = parent.addChild(new ParseNode(from, to, "WHERE".equals(w) ? "where_clause" : "having_clause"));
                if (to > from + 1) {
                    ParseNode cond = clause.addChild(new ParseNode(from + 1, to, "condition",
                            "WHERE".equals(w) ? "where_condition" : "having_condition"));
                    inner(cond, from + 1, to);
                }
                break;
            }
            case "GROUP":
            case "ORDER": {
                boolean group = "GROUP".equals(w);
                ParseNode clause = parent.addChild(new ParseNode(from, to, group ? "group_by_clause" : "order_by_clause"));
                int i = "BY".equals(word(from + 1)) ? from + 2 : from + 1;
                if ("SIBLINGS".equals(word(i - 1)) || "SIBLINGS".equals(word(from + 1))) {
                    i = from + 3;
                }
                for (int[] item : split(i, to)) {
                    ParseNode n = clause.addChild(new ParseNode(item[0], item[1], group ? "group_by_item" : "order_by_item"));
                    inner(n, item[0], item[1]);
                }
                break;
            }
            default: {
                ParseNode clause = parent.addChild(new ParseNode(from, to, w.toLowerCase() + "_clause"));
                inner(clause, from, to);
            }
            }
        }

        /** Items of a comma-separated list at parenthesis depth 0. */
        List<int[]> split(int from, int to) {
            List<int[]> ret = new ArrayList<>();
            int start = from;
            int depth = 0;
            for (int i = from; i < to; i++) {
                if (is(i, "(")) {
                    depth++;
                } else if (is(i, ")")) {
                    depth--;
                } else if (depth == 0 && is(i, ",")) {
                    if (i > start) {
                        ret.add(new int[] { start, i });
                    }
                    start = i + 1;
                }
            }
            if (to > start) {
                ret.add(new int[] { start, to });
            }
            return ret;
        }

        ParseNode selectTerm(int from, int to) {
            ParseNode term = new ParseNode(from, to, "select_term");
            int n = name(from, to);
            if (n == to || (n + 2 == to && is(n, ".") && is(n + 1, "*")) || (from + 1 == to && is(from, "*"))) {
                term.addSymbol("column");
                inner(term, from, to);
                return term;
            }
            int alias = -1;
            if (to - from >= 2 && isName(to - 1)) {
                if ("AS".equals(word(to - 2))) {
                    alias = to - 2;
                } else if (!is(to - 2, ".") && src.get(to - 2).type != Token.OPERATION || is(to - 2, ")")) {
                    alias = to - 1;
                }
            }
            int exprEnd = alias < 0 ? to : alias;
            ParseNode expr = term.addChild(new ParseNode(from, exprEnd, "expr"));
            if (name(from, exprEnd) == exprEnd) {
                expr.addSymbol("column");
            }
            inner(expr, from, exprEnd);
            if (alias >= 0) {
                term.addChild(new ParseNode(alias, to, "as_alias")).addChild(new ParseNode(to - 1, to, "alias"));
            }
            return term;
        }

        void fromItems(ParseNode clause, int from, int to) {
            int start = from;
            int depth = 0;
            for (int i = from; i <= to; i++) {
                boolean boundary = i == to;
                if (!boundary) {
                    if (is(i, "(")) {
                        depth++;
                    } else if (is(i, ")")) {
                        depth--;
                    }
                    boundary = depth == 0 && (is(i, ",") || JOINS.contains(word(i)));
                }
                if (!boundary) {
                    continue;
                }
                if ("ON".equals(word(i)) || "USING".equals(word(i))) {
                    int j = i + 1;
                    int d = 0;
                    while (j < to && !(d == 0 && (is(j, ",") || JOINS.contains(word(j)) && !"ON".equals(word(j))))) {
                        d += is(j, "(") ? 1 : is(j, ")") ? -1 : 0;
                        j++;
                    }
                    tableReference(clause, start, i);
                    ParseNode cond = clause.addChild(new ParseNode(i + 1, j, "join_condition", "condition"));
                    inner(cond, i + 1, j);
                    i = j - 1;
                    start = j;
                    continue;
                }
                tableReference(clause, start, i);
                start = i + 1;
            }
        }

        void tableReference(ParseNode clause, int from, int to) {
            while (from < to && JOINS.contains(word(from))) {
                from++;
            }
            if (from >= to) {
                return;
            }
            ParseNode ref = clause.addChild(new ParseNode(from, to, "table_reference"));
            int n;
            if (is(from, "(")) {
                n = close(from, to);
                ParseNode sub = ref.addChild(new ParseNode(from + 1, n - 1, "subquery", "query"));
                query(sub, from + 1, n - 1);
            } else {
                n = name(from, to);
                if (n == from) {
                    inner(ref, from, to);
                    return;
                }
                ref.addChild(new ParseNode(from, n, "query_table_expression"));
                inner(ref, from, n);
            }
            int a = "AS".equals(word(n)) ? n + 1 : n;
            if (a + 1 == to && isName(a)) {
                ref.addChild(new ParseNode(a, to, "alias"));
            }
        }

        void ddl(ParseNode stmt, int from, int to) {
            int i = from + 1;
            while (i < to && MODIFIERS.contains(word(i))) {
                i++;
            }
            int typeEnd = i + 1;
            if (TWO_WORD_TYPES.contains(word(i) + " " + word(i + 1))) {
                typeEnd = i + 2;
                if ("LOG".equals(word(typeEnd))) {
                    typeEnd++;
                }
            }
            if (typeEnd > to) {
                return;
            }
            String type = word(i);
            stmt.addChild(new ParseNode(i, typeEnd, "object_type"));
            int n = typeEnd;
            while ("IF".equals(word(n)) || "NOT".equals(word(n)) || "EXISTS".equals(word(n)) || "ON".equals(word(n))) {
                n++;
            }
            int nameEnd = name(n, to);
            if (nameEnd > n) {
                // a schema-qualified name: the schema, then the object's own name
                if (nameEnd - n >= 3 && is(n + 1, ".")) {
                    stmt.addChild(new ParseNode(n, n + 1, "schema"));
                    n = nameEnd - 1;
                }
                ParseNode name = stmt.addChild(new ParseNode(n, nameEnd, "object_name"));
                if ("USER".equals(type) || "ROLE".equals(type)) {
                    name.addSymbol(type.toLowerCase());
                }
            }
            if (!"CREATE".equals(word(from))) {
                inner(stmt, nameEnd, to);
                return;
            }
            if ("TABLE".equals(type) || "TYPE".equals(type)) {
                members(stmt, nameEnd, to);
            }
            if ("VIEW".equals(type) || "MATERIALIZED".equals(type) || "TABLE".equals(type)) {
                for (int k = nameEnd; k < to; k++) {
                    if ("AS".equals(word(k)) && ("SELECT".equals(word(k + 1)) || "WITH".equals(word(k + 1)))) {
                        ParseNode q = stmt.addChild(new ParseNode(k + 1, to, "subquery", "query"));
                        query(q, k + 1, to);
                        return;
                    }
                }
            }
            if (Arrays.asList("PROCEDURE", "FUNCTION", "PACKAGE", "TYPE", "TRIGGER").contains(type)) {
                for (int k = nameEnd; k < to; k++) {
                    if (("PROCEDURE".equals(word(k)) || "FUNCTION".equals(word(k))) && isName(k + 1)) {
                        int p = name(k + 1, to);
                        if (is(p, "(")) {
                            parameters(stmt, p, close(p, to));
                        }
                    }
                }
                if (("PROCEDURE".equals(type) || "FUNCTION".equals(type)) && is(nameEnd, "(")) {
                    parameters(stmt, nameEnd, close(nameEnd, to));
                }
            }
            if ("PROCEDURE".equals(type) || "FUNCTION".equals(type)) {
                int as = specEnd(i, to);
                inner(stmt, nameEnd, as);
                subprgBody(stmt, from, stmt.to);
                return;
            }
            inner(stmt, nameEnd, to);
        }

        // PL/SQL units: subprograms and blocks, in the symbols of the grammar's PL/SQL part. Keywords
        // are leaves named by their quoted text ('BEGIN'), names are identifier or decl_id leaves.

        ParseNode leaf(int i, String... symbols) {
            return new ParseNode(i, i + 1, symbols);
        }

        /** The keyword or operator leaf of token i; a bare node past the tokens. */
        ParseNode keyword(int i) {
            return i < src.size() ? leaf(i, "'" + src.get(i).content.toUpperCase() + "'") : new ParseNode(i, i);
        }

        /** The IS or AS that ends a subprogram's heading at depth 0, or the ';' of a declaration without body. */
        int specEnd(int i, int to) {
            int depth = 0;
            for (int j = i; j < to; j++) {
                depth += is(j, "(") ? 1 : is(j, ")") ? -1 : 0;
                if (depth == 0 && ("IS".equals(word(j)) || "AS".equals(word(j)) || is(j, ";"))) {
                    return j;
                }
            }
            return to;
        }

        /** The next ';' at depth 0, or to. */
        int semicolon(int i, int to) {
            int depth = 0;
            for (int j = i; j < to; j++) {
                depth += is(j, "(") ? 1 : is(j, ")") ? -1 : 0;
                if (depth == 0 && is(j, ";")) {
                    return j;
                }
            }
            return to;
        }

        /** The first of the words at depth 0 from i, or to. */
        int find(int i, int to, String... words) {
            int depth = 0;
            List<String> w = Arrays.asList(words);
            for (int j = i; j < to; j++) {
                depth += is(j, "(") ? 1 : is(j, ")") ? -1 : 0;
                if (depth == 0 && (w.contains(word(j)) || w.contains(src.get(j).content))) {
                    return j;
                }
            }
            return to;
        }

        /** [CREATE ...] PROCEDURE|FUNCTION name [(parameters)] [RETURN type] IS|AS block; the index past it. */
        int subprgBody(ParseNode parent, int from, int to) {
            int as = specEnd(from, to);
            boolean body = as < to && !is(as, ";");
            ParseNode unit = parent.addChild(new ParseNode(from, to, body ? "subprg_body" : "subprg_spec"));
            ParseNode spec = body ? unit.addChild(new ParseNode(from, as, "subprg_spec")) : unit;
            int i = from;
            while (i < as && !"PROCEDURE".equals(word(i)) && !"FUNCTION".equals(word(i))) {
                spec.addChild(keyword(i++));
            }
            if (i < as) {
                spec.addChild(keyword(i++));
            }
            int n = name(i, as);
            if (n == i + 1) {
                spec.addChild(leaf(i, "decl_id"));
            } else if (n > i) {
                spec.addChild(name(i, n, "name"));
            }
            i = n;
            if (is(i, "(")) {
                int c = close(i, as);
                ParseNode fml = spec.addChild(new ParseNode(i, c, "fml_part"));
                fml.addChild(keyword(i));
                for (int[] item : split(i + 1, c - 1)) {
                    ParseNode prm = fml.addChild(new ParseNode(item[0], item[1], "prm_spec"));
                    prm.addChild(leaf(item[0], "decl_id", "identifier"));
                    int t = item[0] + 1;
                    while (t < item[1] && PARAM_MODES.contains(word(t))) {
                        prm.addChild(keyword(t++));
                    }
                    t = type(prm, t, item[1]);
                    defaultValue(prm, t, item[1]);
                }
                fml.addChild(keyword(c - 1));
                i = c;
            }
            if ("RETURN".equals(word(i))) {
                spec.addChild(keyword(i++));
                i = type(spec, i, as);
            }
            while (i < as) {
                spec.addChild(keyword(i++));
            }
            if (!body) {
                unit.to = Math.min(as + 1, to);
                return unit.to;
            }
            unit.addChild(keyword(as));
            unit.to = blockBody(unit, as + 1, to);
            return unit.to;
        }

        /** [DECLARE declarations] BEGIN ... END; as a block_stmt; the index past it. */
        int block(ParseNode parent, int from, int to) {
            ParseNode b = parent.addChild(new ParseNode(from, to, "block_stmt"));
            int i = from;
            if ("DECLARE".equals(word(i))) {
                b.addChild(keyword(i++));
            }
            b.to = blockBody(b, i, to);
            return b.to;
        }

        /** Declarations, BEGIN, statements, EXCEPTION handlers, END [name] ;. The index past it. */
        int blockBody(ParseNode b, int i, int to) {
            while (i < to && !"BEGIN".equals(word(i))) {
                i = declaration(b, i, to);
            }
            if (i >= to) {
                return to;
            }
            b.addChild(keyword(i++));
            i = statements(b, i, to, "EXCEPTION", "END");
            if ("EXCEPTION".equals(word(i))) {
                ParseNode handlers = b.addChild(new ParseNode(i, to, "exception_handlers_opt", "excptn_handlers"));
                handlers.addChild(keyword(i++));
                while ("WHEN".equals(word(i))) {
                    ParseNode h = handlers.addChild(new ParseNode(i, to, "excptn_handler"));
                    h.addChild(keyword(i++));
                    while (i < to && !"THEN".equals(word(i))) {
                        h.addChild("OTHERS".equals(word(i)) || "OR".equals(word(i)) || !isName(i) ? keyword(i)
                                : leaf(i, "excptn_choice", "identifier"));
                        i++;
                    }
                    if (i < to) {
                        h.addChild(keyword(i++));
                    }
                    i = seq(h, i, to, "WHEN", "END");
                    h.to = i;
                }
                handlers.to = i;
            }
            return end(b, i, to);
        }

        /** END [words] ; as leaves; the index past the ';'. */
        int end(ParseNode parent, int i, int to) {
            int e = Math.min(semicolon(i, to) + 1, to);
            while (i < e) {
                parent.addChild(keyword(i++));
            }
            return e;
        }

        int declaration(ParseNode parent, int i, int to) {
            String w = word(i);
            if ("PROCEDURE".equals(w) || "FUNCTION".equals(w)) {
                return subprgBody(parent, i, to);
            }
            int e = semicolon(i, to);
            if ("EXCEPTION".equals(word(i + 1)) && e == i + 2) {
                ParseNode d = parent.addChild(new ParseNode(i, e, "excptn_d"));
                d.addChild(leaf(i, "decl_id"));
                d.addChild(keyword(i + 1));
            } else if (isName(i) && !Arrays.asList("CURSOR", "TYPE", "SUBTYPE", "PRAGMA").contains(w) && e > i + 1) {
                ParseNode d = parent.addChild(new ParseNode(i, e, "basic_d"));
                d.addChild(leaf(i, "decl_id"));
                int t = "CONSTANT".equals(word(i + 1)) ? i + 2 : i + 1;
                t = type(d, t, e);
                if ("NOT".equals(word(t)) && "NULL".equals(word(t + 1))) {
                    t += 2;
                }
                defaultValue(d, t, e);
            } else {
                inner(parent.addChild(new ParseNode(i, e, "decl")), i, e);
            }
            if (e < to) {
                parent.addChild(keyword(e));
            }
            return Math.min(e + 1, to);
        }

        /** A data type: a name, %TYPE or %ROWTYPE, and its constraint in parentheses. The index past it. */
        int type(ParseNode parent, int i, int to) {
            if (i >= to) {
                return i;
            }
            int n = Math.max(name(i, to), i + 1);
            if (is(n, "%") && n + 1 < to) {
                n += 2;
            }
            if (is(n, "(")) {
                n = close(n, to);
            }
            ParseNode first = leaf(i, "type", "'" + src.get(i).content.toUpperCase() + "'");
            if (n == i + 1) {
                parent.addChild(first);
                return n;
            }
            ParseNode type = parent.addChild(new ParseNode(i, n, "constrained_type", "type"));
            type.addChild(first);
            for (int j = i + 1; j < n; j++) {
                type.addChild(keyword(j));
            }
            return n;
        }

        /** [:= | DEFAULT] expression, to the end. */
        void defaultValue(ParseNode parent, int i, int to) {
            if (is(i, ":") && is(i + 1, "=")) {
                parent.addChild(keyword(i++));
                parent.addChild(keyword(i++));
            } else if ("DEFAULT".equals(word(i))) {
                parent.addChild(keyword(i++));
            }
            if (i < to) {
                parent.addChild(expr(i, to));
            }
        }

        /** Statements up to one of the stop words, in a seq_of_stmts node. The index past them. */
        int seq(ParseNode parent, int i, int to, String... stop) {
            ParseNode seq = parent.addChild(new ParseNode(i, to, "seq_of_stmts"));
            seq.to = statements(seq, i, to, stop);
            return seq.to;
        }

        int statements(ParseNode parent, int i, int to, String... stop) {
            List<String> stops = Arrays.asList(stop);
            while (i < to && !stops.contains(word(i))) {
                i = plsqlStatement(parent, i, to);
            }
            return i;
        }

        /** One statement of a block; the index past its ';'. */
        int plsqlStatement(ParseNode parent, int i, int to) {
            String w = word(i);
            if (is(i, "<") && is(i + 1, "<")) {
                int j = i;
                while (j < to && !(is(j, ">") && is(j + 1, ">"))) {
                    parent.addChild(keyword(j++));
                }
                return Math.min(j + 2, to);
            }
            if ("BEGIN".equals(w) || "DECLARE".equals(w)) {
                return block(parent, i, to);
            }
            if ("IF".equals(w)) {
                ParseNode s = parent.addChild(new ParseNode(i, to, "if_stmt"));
                s.addChild(keyword(i++));
                int then = find(i, to, "THEN");
                s.addChild(expr(i, then));
                s.addChild(keyword(then));
                i = seq(s, then + 1, to, "ELSIF", "ELSE", "END");
                while ("ELSIF".equals(word(i)) || "ELSE".equals(word(i))) {
                    boolean elsif = "ELSIF".equals(word(i));
                    ParseNode c = s.addChild(new ParseNode(i, to, elsif ? "elsif_clause_opt" : "else_clause_opt"));
                    c.addChild(keyword(i++));
                    if (elsif) {
                        then = find(i, to, "THEN");
                        c.addChild(expr(i, then));
                        c.addChild(keyword(then));
                        i = then + 1;
                    }
                    c.to = i = seq(c, i, to, "ELSIF", "ELSE", "END");
                }
                return s.to = end(s, i, to);
            }
            if ("LOOP".equals(w) || "WHILE".equals(w) || "FOR".equals(w)) {
                ParseNode s = parent.addChild(new ParseNode(i, to, "loop_stmt"));
                int loop = find(i, to, "LOOP");
                if (loop > i) {
                    ParseNode scheme = s.addChild(new ParseNode(i, loop, "iteration_scheme"));
                    scheme.addChild(keyword(i));
                    if ("FOR".equals(w) && "IN".equals(word(i + 2))) {
                        scheme.addChild(leaf(i + 1, "identifier"));
                        scheme.addChild(keyword(i + 2));
                        inner(scheme.addChild(new ParseNode(i + 3, loop, "loop_prm_spec")), i + 3, loop);
                    } else {
                        scheme.addChild(expr(i + 1, loop));
                    }
                }
                s.addChild(keyword(loop));
                return s.to = end(s, seq(s, loop + 1, to, "END"), to);
            }
            int e = semicolon(i, to);
            String kind = "EXECUTE".equals(w) && "IMMEDIATE".equals(word(i + 1)) ? "exec_immediate_statement"
                    : "RETURN".equals(w) ? "return_stmt" : "EXIT".equals(w) ? "exit_stmt" : "CONTINUE".equals(w) ? "continue_stmt"
                    : "NULL".equals(w) ? "null_stmt" : null;
            int assign = i;
            while (assign + 1 < e && !(is(assign, ":") && is(assign + 1, "="))) {
                assign = is(assign, "(") ? close(assign, e) : assign + 1;
            }
            if (kind == null && assign + 1 < e) {
                ParseNode s = parent.addChild(new ParseNode(i, Math.min(e + 1, to), "assignment_stmt"));
                if (is(i, ":")) {
                    s.addChild(new ParseNode(i, i + 2, "bind_var", "assignedBind"));
                } else {
                    s.addChild(new ParseNode(i, name(i, assign), "identifier"));
                    inner(s, name(i, assign), assign);
                }
                s.addChild(keyword(assign));
                s.addChild(keyword(assign + 1));
                s.addChild(expr(assign + 2, e));
                return end(s, e, to);
            }
            if (kind == null && isName(i) && !Arrays.asList("SELECT", "INSERT", "UPDATE", "DELETE", "MERGE", "WITH", "COMMIT",
                    "ROLLBACK", "SAVEPOINT", "OPEN", "FETCH", "CLOSE", "RAISE", "SET", "LOCK", "PIPE", "GOTO", "CASE").contains(w)
                    && (name(i, e) == e || is(name(i, e), "(") && close(name(i, e), e) == e)) {
                ParseNode s = parent.addChild(new ParseNode(i, Math.min(e + 1, to), "call_stmt"));
                s.addChild(expr(i, e));
                return end(s, e, to);
            }
            if (kind == null) {
                if ("CASE".equals(w)) {
                    for (int j = i + 1; j + 1 < to; j++) {
                        if ("END".equals(word(j)) && "CASE".equals(word(j + 1))) {
                            e = semicolon(j, to);
                            break;
                        }
                    }
                }
                ParseNode s = parent.addChild(new ParseNode(i, Math.min(e + 1, to), "sql_stmt"));
                inner(s, i, e);
                return end(s, e, to);
            }
            ParseNode s = parent.addChild(new ParseNode(i, Math.min(e + 1, to), kind));
            s.addChild(keyword(i++));
            if ("exec_immediate_statement".equals(kind)) {
                s.addChild(keyword(i++));
                int x = find(i, e, "INTO", "USING", "RETURNING", "RETURN");
                s.addChild(expr(i, x));
                if ("INTO".equals(word(x))) {
                    int u = find(x + 1, e, "USING", "RETURNING", "RETURN");
                    ParseNode into = s.addChild(new ParseNode(x, u, "into_list"));
                    into.addChild(keyword(x));
                    inner(into, x + 1, u);
                    x = u;
                }
                if (x < e) {
                    inner(s.addChild(new ParseNode(x, e, "using_clause")), x, e);
                }
            } else if ("exit_stmt".equals(kind) && "WHEN".equals(word(i))) {
                s.addChild(keyword(i++));
                s.addChild(expr(i, e));
            } else if (i < e) {
                s.addChild(expr(i, e));
            }
            return end(s, e, to);
        }

        /** A dotted name: one leaf of the symbol when it is one token, else a node of identifier leaves. */
        ParseNode name(int from, int to, String symbol) {
            if (to == from + 1) {
                return leaf(from, symbol, "identifier");
            }
            ParseNode n = new ParseNode(from, to, symbol);
            for (int j = from; j < to; j++) {
                n.addChild(isName(j) ? leaf(j, "identifier") : keyword(j));
            }
            return n;
        }

        private final Set<String> EXPR_WORDS = new HashSet<>(Arrays.asList("AND", "OR", "NOT", "NULL", "IS", "IN", "LIKE",
                "BETWEEN", "TRUE", "FALSE", "MOD", "REM", "CASE", "WHEN", "THEN", "ELSE", "END", "ESCAPE", "EXISTS", "PRIOR"));

        /** An expression: literals, names, function calls, binds and operators as leaves. */
        ParseNode expr(int from, int to) {
            ParseNode e = new ParseNode(from, to, "expr");
            for (int i = from; i < to;) {
                LexerToken t = src.get(i);
                if (t.type == Token.QUOTED_STRING) {
                    e.addChild(leaf(i++, "string_literal"));
                } else if (t.type == Token.DIGITS) {
                    e.addChild(t.content.matches("\\d*\\.?\\d+([eE][-+]?\\d+)?|\\d+\\.") ? leaf(i, "numeric_literal") : keyword(i));
                    i++;
                } else if (is(i, "(")) {
                    int c = close(i, to);
                    if ("SELECT".equals(word(i + 1)) || "WITH".equals(word(i + 1))) {
                        inner(e, i, c);
                    } else {
                        e.addChild(keyword(i));
                        if (c - 1 > i + 1) {
                            e.addChild(expr(i + 1, c - 1));
                        }
                        e.addChild(keyword(c - 1));
                    }
                    i = c;
                } else if (is(i, ":") && i + 1 < to && isName(i + 1)) {
                    e.addChild(new ParseNode(i, i + 2, "bind_var"));
                    i += 2;
                } else if (isName(i) && !EXPR_WORDS.contains(word(i))) {
                    int n = name(i, to);
                    if (is(n, "(")) {
                        int c = close(n, to);
                        ParseNode call = e.addChild(new ParseNode(i, c, "function_call"));
                        call.addChild(name(i, n, "name"));
                        ParseNode args = call.addChild(new ParseNode(n, c, "paren_expr_list"));
                        args.addChild(keyword(n));
                        for (int[] item : split(n + 1, c - 1)) {
                            args.addChild(expr(item[0], item[1]));
                        }
                        args.addChild(keyword(c - 1));
                        i = c;
                    } else {
                        e.addChild(new ParseNode(i, n, "identifier"));
                        i = n;
                    }
                } else {
                    e.addChild(keyword(i++));
                }
            }
            return e;
        }

        /** Columns of a table, attributes of an object type, and the types it is made of. */
        void members(ParseNode stmt, int from, int to) {
            for (int k = from; k < to; k++) {
                String w = word(k);
                if (("OF".equals(w) || "UNDER".equals(w)) && isName(k + 1)) {
                    stmt.addChild(new ParseNode(k + 1, name(k + 1, to), "datatype"));
                    continue;
                }
                if (is(k, "(") && (k == from || "OBJECT".equals(word(k - 1)) || isName(k - 1) && "UNDER".equals(word(k - 2))
                        || stmt.children().get(stmt.children().size() - 1).to == k)) {
                    int c = close(k, to);
                    for (int[] item : split(k + 1, c - 1)) {
                        if (NOT_COLUMNS.contains(word(item[0])) || !isName(item[0]) || !isName(item[0] + 1)) {
                            continue;
                        }
                        ParseNode col = stmt.addChild(new ParseNode(item[0], item[1], "column_definition"));
                        col.addChild(new ParseNode(item[0], item[0] + 1, "column"));
                        col.addChild(new ParseNode(item[0] + 1, name(item[0] + 1, item[1]), "datatype"));
                    }
                    return;
                }
                if ("AS".equals(w) && ("SELECT".equals(word(k + 1)) || "WITH".equals(word(k + 1)))) {
                    return;
                }
            }
        }

        void parameters(ParseNode stmt, int open, int close) {
            for (int[] item : split(open + 1, close - 1)) {
                int t = item[0] + 1;
                while (t < item[1] && PARAM_MODES.contains(word(t))) {
                    t++;
                }
                if (isName(item[0]) && t < item[1] && isName(t)) {
                    ParseNode p = stmt.addChild(new ParseNode(item[0], item[1], "parameter_declaration"));
                    p.addChild(new ParseNode(t, name(t, item[1]), "datatype"));
                }
            }
        }
    }
}
