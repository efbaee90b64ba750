package oracle.dbtools.app;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * SQL formatter: keywords and names in the case the options ask for ({@code kwCase}, default upper;
 * {@code idCase}, default unchanged), each clause of a query on a line of its own, indented by the
 * depth of its subquery, one blank line between statements, white space otherwise folded to one
 * space. Strings, quoted names and comments are kept as they are.
 */
public class Format {

    public enum Case { UPPER, lower, InitCap, NoCaseChange }

    public enum InlineComments { CommentsUnchanged, SingleLineComments }

    public enum Breaks { Before, After, None }

    public enum BreaksX2 { X1, X2 }

    public enum Space { Default, NoSpace }

    public enum FlowControl { IndentedActions, TerseActions }

    public Map<String, Object> options = new HashMap<>();
    private boolean rethrowSyntaxError = true;

    public Format() {
        options.put("kwCase", Case.UPPER);
        options.put("idCase", Case.NoCaseChange);
    }

    /** Adds the given options to those already set. */
    public void setOptions(Map<String, Object> options) {
        this.options.putAll(options);
    }

    /** Whether {@link #format(String)} throws the input's syntax error or formats it anyway. */
    public void setRethrowSyntaxError(boolean rethrow) {
        this.rethrowSyntaxError = rethrow;
    }

    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(("ADD ALL ALTER AND ANY AS ASC BEGIN BETWEEN BODY BY "
            + "CASE CHAR CHECK CLOB COLUMN COMMENT COMMIT CONNECT CONSTRAINT CREATE CROSS CURSOR DATE DECLARE DEFAULT DELETE DESC "
            + "DISTINCT DROP ELSE ELSIF END EXCEPTION EXISTS EXIT FETCH FOR FOREIGN FROM FULL FUNCTION GRANT GROUP HAVING IF IN "
            + "INDEX INNER INSERT INTERSECT INTERVAL INTO IS JOIN KEY LEFT LIKE LOOP MERGE MINUS NATURAL NOT NULL NUMBER OF ON "
            + "OR ORDER OUTER PACKAGE PRIMARY PROCEDURE REFERENCES REPLACE RETURN RIGHT ROLLBACK SELECT SEQUENCE SET START "
            + "SYNONYM TABLE THEN TIMESTAMP TO TRIGGER TYPE UNION UNIQUE UPDATE USING VALUES VARCHAR2 VIEW WHEN WHERE WHILE WITH "
            + "BLOB INTEGER RAW ROWID NVARCHAR2 NCHAR VARCHAR FLOAT ENABLE DISABLE GLOBAL TEMPORARY OVER PARTITION OFFSET ROWS "
            + "ONLY NEXT FIRST EDITIONABLE NONEDITIONABLE FORCE BYTE VISIBLE INVISIBLE MATERIALIZED LOG TABLESPACE STORAGE").split(" ")));
    /** Words that start a clause of a query or statement on a new line. */
    private static final Set<String> CLAUSES = new HashSet<>(Arrays.asList("FROM", "WHERE", "GROUP", "HAVING", "ORDER",
            "UNION", "INTERSECT", "MINUS", "CONNECT", "VALUES", "SET", "JOIN", "LEFT", "RIGHT", "INNER", "FULL", "CROSS",
            "NATURAL", "RETURNING", "OFFSET", "FETCH", "SELECT"));
    private static final Set<String> JOIN_WORDS = new HashSet<>(Arrays.asList("LEFT", "RIGHT", "INNER", "FULL", "CROSS",
            "NATURAL", "OUTER", "JOIN"));

    public String format(String input) {
        List<LexerToken> src = Lexer.parse(input, true);
        if (rethrowSyntaxError) {
            SyntaxError err = SyntaxError.checkSyntax(input, null, Lexer.parse(input), null, null);
            if (err != null) {
                throw err;
            }
        }
        StringBuilder out = new StringBuilder();
        // one entry per open parenthesis: whether it opens a subquery
        Deque<Boolean> parens = new ArrayDeque<>();
        LexerToken prior = null;
        boolean spaceBefore = false;
        boolean statementStart = true;
        for (int i = 0; i < src.size(); i++) {
            LexerToken t = src.get(i);
            if (t.type == Token.WS) {
                spaceBefore = true;
                continue;
            }
            String word = t.type == Token.IDENTIFIER ? t.content.toUpperCase() : "";
            int level = 0;
            for (boolean subquery : parens) {
                level += subquery ? 1 : 0;
            }
            boolean queryLevel = parens.isEmpty() || parens.peek();
            if (statementStart) {
                if (out.length() > 0) {
                    out.append("\n\n");
                }
            } else if (prior != null && prior.type == Token.LINE_COMMENT) {
                newLine(out, level);
            } else if (queryLevel && CLAUSES.contains(word) && !(prior != null && "(".equals(prior.content))
                    && !(JOIN_WORDS.contains(word) && prior != null && JOIN_WORDS.contains(prior.content.toUpperCase()))
                    && !("SELECT".equals(word) && prior != null && isSetOperator(prior.content))
                    && !("SET".equals(word) && !isUpdate(src, i))
                    && !("FROM".equals(word) && prior != null && "DELETE".equalsIgnoreCase(prior.content))) {
                newLine(out, level);
            } else if (spaceBefore && !")".equals(t.content) && !",".equals(t.content) && !";".equals(t.content)
                    && !(prior != null && "(".equals(prior.content))) {
                out.append(' ');
            }
            out.append(t.type == Token.IDENTIFIER ? cased(t.content, KEYWORDS.contains(word) ? "kwCase" : "idCase") : t.content);
            if ("(".equals(t.content)) {
                String next = nextWord(src, i + 1);
                parens.push("SELECT".equals(next) || "WITH".equals(next));
            } else if (")".equals(t.content) && !parens.isEmpty()) {
                parens.pop();
            }
            statementStart = (";".equals(t.content) && parens.isEmpty() && !inBlock(src, i))
                    || ("/".equals(t.content) && statementStart);
            spaceBefore = false;
            prior = t;
        }
        return out.toString().trim() + (input.endsWith("\n") ? "\n" : "");
    }

    private static boolean isSetOperator(String word) {
        return Arrays.asList("UNION", "ALL", "INTERSECT", "MINUS").contains(word.toUpperCase());
    }

    /** Whether the statement holding token i is an UPDATE (whose SET starts a clause). */
    private static boolean isUpdate(List<LexerToken> src, int i) {
        for (int j = i - 1; j >= 0; j--) {
            String c = src.get(j).content;
            if (";".equals(c)) {
                return false;
            }
            if ("UPDATE".equalsIgnoreCase(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether token i lies in a PL/SQL block or its declaration section (after DECLARE, or after IS
     * or AS of a procedure, function or package), where semicolons end statements inside it.
     */
    private static boolean inBlock(List<LexerToken> src, int i) {
        int depth = 0;
        // the depths of declaration sections, whose BEGIN opens no block of its own
        Set<Integer> declarations = new HashSet<>();
        // after PROCEDURE, FUNCTION or PACKAGE up to its IS or AS, or the semicolon of a declaration without one
        boolean unit = false;
        for (int j = 0; j <= i; j++) {
            String c = src.get(j).type == Token.IDENTIFIER ? src.get(j).content.toUpperCase() : "";
            unit = "PROCEDURE".equals(c) || "FUNCTION".equals(c) || "PACKAGE".equals(c) || (unit && !";".equals(src.get(j).content));
            if ("DECLARE".equals(c) || (unit && ("IS".equals(c) || "AS".equals(c)))) {
                unit = false;
                declarations.add(++depth);
            } else if (("BEGIN".equals(c) && !declarations.remove(depth)) || ("CASE".equals(c) && !"END".equalsIgnoreCase(prev(src, j)) && depth > 0)
                    || ("LOOP".equals(c) && !"END".equalsIgnoreCase(prev(src, j)))
                    || ("IF".equals(c) && !"END".equalsIgnoreCase(prev(src, j)) && depth > 0)) {
                depth++;
            } else if ("END".equals(c) && depth > 0) {
                declarations.remove(depth--);
            }
        }
        return depth > 0;
    }

    private static String prev(List<LexerToken> src, int j) {
        for (int k = j - 1; k >= 0; k--) {
            if (src.get(k).type != Token.WS && src.get(k).type != Token.COMMENT && src.get(k).type != Token.LINE_COMMENT) {
                return src.get(k).content;
            }
        }
        return "";
    }

    private static String nextWord(List<LexerToken> src, int from) {
        for (int k = from; k < src.size(); k++) {
            if (src.get(k).type != Token.WS && src.get(k).type != Token.COMMENT && src.get(k).type != Token.LINE_COMMENT) {
                return src.get(k).content.toUpperCase();
            }
        }
        return "";
    }

    private static void newLine(StringBuilder out, int level) {
        while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
            out.setLength(out.length() - 1);
        }
        out.append('\n').append("    ".repeat(level));
    }

    private String cased(String word, String option) {
        Object c = options.get(option);
        if (c == Case.UPPER) {
            return word.toUpperCase();
        }
        if (c == Case.lower) {
            return word.toLowerCase();
        }
        if (c == Case.InitCap) {
            return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1).toLowerCase();
        }
        return word;
    }
}
