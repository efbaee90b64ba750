/*
 * Stand-in for a row of an Arbori predicate: one parse node an attribute.
 */
package oracle.dbtools.arbori;

import java.util.Arrays;

import oracle.dbtools.parser.ParseNode;

public class Tuple implements Comparable<Tuple> {
    public final ParseNode[] values;

    public Tuple(ParseNode[] values) {
        this.values = values;
    }

    @Override
    public int compareTo(Tuple o) {
        for (int i = 0; i < values.length && i < o.values.length; i++) {
            ParseNode a = values[i];
            ParseNode b = o.values[i];
            if (a == b) {
                continue;
            }
            if (a == null || b == null) {
                return a == null ? -1 : 1;
            }
            int cmp = a.compareTo(b);
            if (cmp != 0) {
                return cmp;
            }
        }
        return Integer.compare(values.length, o.values.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tuple && Arrays.equals(values, ((Tuple) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
