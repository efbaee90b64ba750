package oracle.dbtools.app.injection;

/**
 * The kinds of value that the injection analysis gives a grammar symbol's nodes (the values
 * themselves are {@code oracle.dbtools.app.injection0.ValueNode}'s), as
 * {@link VerifyValueNodeTypes} infers them from the grammar's rules.
 */
public class ValueNode {

    public enum ValueType {
        /** A token without value of its own. */
        TOKENNODE,
        /** No value. */
        NULLNODE,
        STRINGNODE, IDENTIFIERNODE, TYPENODE, EXPRNODE, MULTINODE, PARAMETERSNODE,
        /** Rules of the symbol give values of kinds that do not go together. */
        CONFLICTED,
        /** A symbol with neither rules nor a token of its own. */
        BOGUS_SYMBOL;

        /**
         * The kind that holds both: either one when the other is missing, has no value or is the
         * same; an expression for a name and an expression, a name for an identifier and a name; a
         * conflict stays one. Else none (null) when strict, or CONFLICTED.
         */
        public static ValueType inferCompatibleType(boolean strict, ValueType a, ValueType b) {
            // Order matters for the valueless kinds: (NULLNODE, TOKENNODE) gives TOKENNODE, while
            // (TOKENNODE, NULLNODE) gives NULLNODE. Two nulls give null.
            if (a == null || a == b || a == NULLNODE || a == TOKENNODE) {
                return b == null ? a : b;
            }
            if (b == null || b == NULLNODE || b == TOKENNODE) {
                return a;
            }
            // A conflict wins over any real kind, even in strict mode.
            if (a == CONFLICTED || b == CONFLICTED) {
                return CONFLICTED;
            }
            if (a == IDENTIFIERNODE && (b == EXPRNODE || b == STRINGNODE)) {
                return b;
            }
            if (b == IDENTIFIERNODE && (a == EXPRNODE || a == STRINGNODE)) {
                return a;
            }
            // In strict mode null means incompatible, which callers cannot tell apart from two
            // missing kinds.
            return strict ? null : CONFLICTED;
        }
    }
}
