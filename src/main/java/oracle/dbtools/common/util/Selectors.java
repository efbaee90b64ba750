/*
 * Builds Selector predicates and combines them into trees. Leaf comparisons hold a right-hand
 * value r, while And, Or and Not hold a list of child selectors and evaluate them in order,
 * stopping early when the outcome is known. Both kinds extend Operator, whose toString renders the
 * tree as op(args), for example &&(==(1),>(0)). The two-argument and/or factories drop null
 * operands through list, and distinct returns a stateful selector that remembers what it has
 * accepted.
 */
package oracle.dbtools.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Selectors {

    /**
     * Accepts every input, including null.
     */
    private static final class AllSelector<E> implements Selector<E> {
        @Override
        public Boolean apply(E x) {
            return Boolean.TRUE;
        }
    }

    private static final class And<E> extends LogicalOperator<E> {
        protected And(Iterable<Selector<E>> selectors) {
            super("&&", selectors);
        }

        @Override
        public Boolean apply(E x) {
            // Stops at the first selector that rejects x. An empty list accepts everything.
            for (Selector<E> selector : args) {
                if (!selector.apply(x)) {
                    return false;
                }
            }
            return true;
        }

    }

    private static abstract class ComparisonSelector<E> extends Operator implements Selector<E> {

        /**
         * The right-hand operand. The constructor also hands it to Operator as a one-element list
         * so that toString shows it, e.g. ">(5)".
         */
        protected final E r;

        protected ComparisonSelector(E r, String op) {
            super(op, Arrays.asList(r));
            this.r = r;
        }
    }

    private static class DistinctSelector<E> implements Selector<E> {

        /**
         * Keeps every accepted value, so one instance filters a single pass: apply("a") and
         * apply("b") return true, and a second apply("a") returns false. Lookups use equals
         * through List.contains and take linear time; a second null is also rejected.
         */
        private final List<E> existing = new ArrayList<E>();
        
        @Override
        public Boolean apply(E x) {
            if(existing.contains(x)) {
                return false;
            }
            existing.add(x);
            return true;
        }
        
    }

    private static final class Eq<E> extends ComparisonSelector<E> {
        private Eq(E r) {
            super(r, "==");
        }

        @Override
        public Boolean apply(E l) {
            // A null left side matches only a null r. Otherwise equality is decided by
            // l.equals(r).
            if (l == null) {
                return (r == null);
            }
            return l.equals(r);
        }
    }

    private static final class EqualsIgnoreCase extends ComparisonSelector<String> {

        private EqualsIgnoreCase(String r) {
            super(r, "equalsIgnoreCase");
        }

        @Override
        public Boolean apply(String l) {
            // Same null handling as Eq, with case ignored for non-null strings, so "ABC" matches
            // "abc".
            if (l == null) {
                return (r == null);
            }
            return l.equalsIgnoreCase(r);
        }

    }

    private static final class Gt<E extends Comparable<E>> extends ComparisonSelector<E> {
        private Gt(E r) {
            super(r, ">");
        }

        @Override
        public Boolean apply(E l) {
            // l must be non-null because compareTo is called on it. Example: gt(5) gives true for
            // 7 and false for 5.
            int c = l.compareTo(r);
            return c > 0;
        }
    }

    private static abstract class LogicalOperator<E> extends Operator implements Selector<E> {
        protected final Iterable<Selector<E>> args;

        protected LogicalOperator(String op, Iterable<Selector<E>> selectors) {
            super(op, selectors);
            this.args = selectors;
        }

    }

    private static final class Lt<E extends Comparable<E>> extends ComparisonSelector<E> {
        private Lt(E a) {
            super(a, "<");
        }

        @Override
        public Boolean apply(E l) {
            // The mirror of Gt: lt(5) gives true for 3 and false for 5.
            int c = l.compareTo(r);
            return c < 0;
        }
    }

    private static final class Not<E> extends LogicalOperator<E> {
        private Not(List<Selector<E>> selectors) {
            super("!", selectors);
        }

        @Override
        public Boolean apply(E x) {
            // Not rejects x as soon as any child matches, so over several children it means that
            // none matches. With no children it accepts everything.
            for (Selector<E> selector : args) {
                if (selector.apply(x)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static abstract class Operator {
        protected final String op;
        private final Iterable<?> args;

        protected Operator(String op, Iterable<?> args) {
            super();
            this.op = op;
            this.args = args;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(op);
            builder.append("(");
            // Iterables.join(args, ",") renders the children between parentheses after the
            // operator symbol.
            builder.append(Iterables.join(args, ","));
            builder.append(")");
            return builder.toString();
        }
    }

    private static final class Or<E> extends LogicalOperator<E> {
        protected Or(Iterable<Selector<E>> selectors) {
            super("||", selectors);
        }

        @Override
        public Boolean apply(E x) {
            // Returns true at the first match. An empty list accepts nothing.
            for (Selector<E> selector : args) {
                if (selector.apply(x)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final <E> Selector<E> all() {
        return new AllSelector<E>();
    }

    public static final <E> Selector<E> and(Iterable<Selector<E>> selectors) {
        return new And<E>(selectors);
    }

    /**
     * A null operand returns the other operand unchanged, so and(null, s) is s itself and
     * and(null, null) is null. Otherwise the result is a new And over [a, b].
     */
    public static final <E> Selector<E> and(Selector<E> a, Selector<E> b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        }
        return and(list(a, b));
    }

    /**
     * Each call gives a fresh, independent memory of seen values.
     */
    public static final <E> Selector<E> distinct() {
        return new DistinctSelector<E>();
    }
    
    public static final <E> Selector<E> eq(E rhs) {
        return new Eq<E>(rhs);
    }

    public static final Selector<String> equalsIgnoreCase(String rhs) {
        return new EqualsIgnoreCase(rhs);
    }

    public static final <E extends Comparable<E>> Selector<E> gt(E rhs) {
        return new Gt<E>(rhs);
    }

    public static final <E extends Comparable<E>> Selector<E> lt(E rhs) {
        return new Lt<E>(rhs);
    }

    public static final <E> Selector<E> not(final Selector<E> selector) {
        // list drops the null second slot and leaves one child. not(null) therefore yields a Not
        // with no children, which accepts everything.
        return new Not<E>(list(selector, null));
    }

    public static final <E> Selector<E> or(Iterable<Selector<E>> selectors) {
        return new Or<E>(selectors);
    }

    /**
     * Same null rules as and: or(s, null) returns s.
     */
    public static final <E> Selector<E> or(Selector<E> a, Selector<E> b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        }
        return or(list(a, b));
    }

    private Selectors() {
        super();
    }

    /**
     * Keeps a before b and skips nulls, so the result holds zero to two selectors.
     */
    private static <E> List<Selector<E>> list(Selector<E> a, Selector<E> b) {
        List<Selector<E>> items = new ArrayList<Selector<E>>();
        if (null != a) {
            items.add(a);
        }
        if (null != b) {
            items.add(b);
        }
        return items;
    }

}
