package oracle.dbtools.app.injection0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import oracle.dbtools.parser.ParseNode;

/**
 * The value of a parse node in the injection analysis: a name, a type, an expression with the
 * variable usages it reads, or several values. {@link #nonterm} names the grammar symbol it stands
 * for.
 */
class ValueNode {
    String nonterm;
    private final ParseNode pos;

    ValueNode(String nonterm, ParseNode pos) {
        this.nonterm = nonterm;
        this.pos = pos;
    }

    ParseNode getPos() {
        return pos;
    }

    /**
     * Checks the runtime class, so a mismatch throws IllegalArgumentException naming the expected
     * kind and the actual value, rather than a bare ClassCastException.
     */
    private <T> T as(Class<T> kind) {
        if (!kind.isInstance(this)) {
            throw new IllegalArgumentException("Expected " + kind.getSimpleName() + " but got " + this);
        }
        return kind.cast(this);
    }

    StringNode asStringNode() {
        return as(StringNode.class);
    }

    IdentifierNode asIdentifierNode() {
        return as(IdentifierNode.class);
    }

    IdentifierNodeDeclared asIdentiferNodeDeclared() {
        return as(IdentifierNodeDeclared.class);
    }

    TypeNode asTypeNode() {
        return as(TypeNode.class);
    }

    /** The value as an expression; a name reads the variable's current usage in the table. */
    ExprNode asExprNode(SymbolTable symbols) {
        // The table is not consulted here. Only a value that already is an ExprNode passes; names
        // and lists override this.
        return as(ExprNode.class);
    }

    @Override
    public String toString() {
        return nonterm + "@" + pos.from;
    }

    /** A name, or a grammar token's text. */
    static class StringNode extends ValueNode {
        private final String name;

        StringNode(String nonterm, ParseNode pos, String name) {
            super(nonterm, pos);
            this.name = name;
        }

        String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name + "@" + getPos().from;
        }
    }

    /** A variable's name with its type (null when not declared) and, for a parameter, its modes. */
    static class IdentifierNode extends StringNode {
        private final PlsqlType type;
        /**
         * Starts empty until setModes is called, so a plain variable prints no modes.
         */
        private EnumSet<SqlInjectionGraph.ParameterMode> modes = EnumSet.noneOf(SqlInjectionGraph.ParameterMode.class);

        IdentifierNode(String nonterm, ParseNode pos, String name, PlsqlType type) {
            super(nonterm, pos, name);
            this.type = type;
        }

        /** The name at the place of the given node. */
        IdentifierNode(ValueNode at, String name, PlsqlType type) {
            this(at.nonterm, at.getPos(), name, type);
        }

        PlsqlType getType() {
            return type;
        }

        void setModes(EnumSet<SqlInjectionGraph.ParameterMode> modes) {
            this.modes = modes;
        }

        /**
         * A read of the variable: its current usage in the table. A name the table does not know
         * reads nothing and, as an unknown function does, gives a VARCHAR2.
         */
        @Override
        ExprNode asExprNode(SymbolTable symbols) {
            // This is null when the table has no usage for the name, and the expression then
            // carries no usages.
            Usage read = symbols.read(getName());
            List<Usage> usages = new ArrayList<Usage>();
            if (read != null) {
                usages.add(read);
            }
            // An undeclared name is typed VARCHAR2, so callers always get a non-null type from a
            // name.
            PlsqlType exprType = type != null ? type : new PlsqlType.Scalar(PlsqlType.DataType.VARCHAR2);
            return new ExprNode("expr", getPos(), exprType, usages);
        }

        @Override
        public String toString() {
            // Modes appear only when set, and the type only when declared.
            return getName() + (modes.isEmpty() ? "" : " " + modes) + (type == null ? "" : " " + type);
        }
    }

    /** A subprogram's name as declared in the table. */
    static class IdentifierNodeDeclared extends IdentifierNode {
        IdentifierNodeDeclared(IdentifierNode id, SymbolTable symbols, Usage declaration) {
            super(id.nonterm, id.getPos(), id.getName(), id.getType());
        }
    }

    static class TypeNode extends ValueNode {
        private final PlsqlType type;

        TypeNode(String nonterm, ParseNode pos, PlsqlType type) {
            super(nonterm, pos);
            this.type = type;
        }

        PlsqlType getType() {
            return type;
        }
    }

    /** An expression's type and the variable usages whose values it carries. */
    static class ExprNode extends ValueNode {
        private final PlsqlType type;
        private final List<Usage> usages;

        ExprNode(String nonterm, ParseNode pos, PlsqlType type, List<Usage> usages) {
            super(nonterm, pos);
            this.type = type;
            // The list is copied, so adding usages later through merge or getUsages never changes
            // the caller's list.
            this.usages = new ArrayList<Usage>(usages);
        }

        PlsqlType getType() {
            return type;
        }

        List<Usage> getUsages() {
            return usages;
        }

        /** Takes in the other's usages; the exceptions that converting between the two types may raise. */
        EnumSet<PlsqlException> merge(ExprNode other) {
            // Usages are taken in whatever the types, and duplicates are kept. Only the exception
            // set depends on both types being scalar.
            usages.addAll(other.usages);
            if (type instanceof PlsqlType.Scalar && other.type instanceof PlsqlType.Scalar) {
                return TypeConversion.exceptionsFromMerge(type, other.type);
            }
            return EnumSet.noneOf(PlsqlException.class);
        }
    }

    /** Several values, such as a list's items; as an expression, the usages of them all. */
    static class MultiNode<T> extends ValueNode {
        private final List<T> values = new ArrayList<T>();

        MultiNode(String nonterm, ParseNode pos) {
            super(nonterm, pos);
        }

        void add(T value) {
            values.add(value);
        }

        void addAll(Collection<T> more) {
            values.addAll(more);
        }

        List<T> getValues() {
            return values;
        }

        @Override
        ExprNode asExprNode(SymbolTable symbols) {
            ExprNode ret = null;
            for (T value : values) {
                // Items that are not ValueNodes are skipped and add nothing.
                if (value instanceof ValueNode) {
                    ExprNode e = ((ValueNode) value).asExprNode(symbols);
                    if (ret == null) {
                        // The first item's type becomes the type of the whole; later items only
                        // add their usages. The new node copies the list, so those additions do
                        // not change the first item's usages.
                        ret = new ExprNode("expr", getPos(), e.getType(), e.getUsages());
                    } else {
                        ret.getUsages().addAll(e.getUsages());
                    }
                }
            }
            // With no ValueNode items, the result has a null type and no usages.
            return ret != null ? ret : new ExprNode("expr", getPos(), null, new ArrayList<Usage>());
        }
    }

    /** The parameters of a subprogram. */
    static class ParametersNode extends ValueNode {
        private final List<IdentifierNode> parameters;

        ParametersNode(String nonterm, ParseNode pos, List<IdentifierNode> parameters) {
            super(nonterm, pos);
            // Kept as given, not copied, so later changes to the caller's list show here.
            this.parameters = parameters;
        }

        List<IdentifierNode> getParameters() {
            return parameters;
        }
    }
}
