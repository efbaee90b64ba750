package oracle.dbtools.app.injection;

import oracle.dbtools.parser.Parser;

/**
 * The handlers of grammar rules in the injection analysis, as {@link VerifyValueNodeTypes} checks
 * them against the grammar's rules. The analysis itself is
 * {@link oracle.dbtools.app.injection0.SqlInjectionGraph}.
 */
public class SqlInjectionGraph {

    /** The handler of a grammar rule's nodes; a conflicted one tells why its value type is in doubt. */
    public static class DispatchInfo {
        final String nonterm;
        final String conflict;

        DispatchInfo(String nonterm, String conflict) {
            this.nonterm = nonterm;
            this.conflict = conflict;
        }

        @Override
        public String toString() {
            return nonterm + (conflict == null ? "" : " (conflicted: " + conflict + ")");
        }
    }

    /** The dispatch of a rule (null when it has none) marked as conflicted for the reason. */
    public static DispatchInfo conflictedDispatch(DispatchInfo dispatch, String reason) {
        return new DispatchInfo(dispatch == null ? null : dispatch.nonterm, reason);
    }

    /** A rule as "head: symbol symbol ...". */
    public static String tupleToString(Parser.Tuple rule, Parser parser) {
        StringBuilder ret = new StringBuilder(parser.allSymbols[rule.head] + ":");
        for (int symbol : rule.rhs) {
            ret.append(' ').append(parser.allSymbols[symbol]);
        }
        return ret.toString();
    }
}
