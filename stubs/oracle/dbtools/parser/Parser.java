/*
 * Stand-in for the base of the program's grammar-driven parsers: the symbol table and the rules
 * (head, right-hand side). The stand-in parsers build their trees by hand and hold no rules.
 */
package oracle.dbtools.parser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Parser {
    public String[] allSymbols = new String[0];
    public Map<String, Integer> symbolIndexes = new HashMap<>();
    public Tuple[] rules = new Tuple[0];

    /** Builds the tree of the tokens. */
    public abstract ParseNode parse(List<LexerToken> src);

    /** A grammar rule: head symbol and right-hand side, as symbol indexes. */
    public class Tuple implements Comparable<Tuple> {
        public int head;
        public int[] rhs;

        public Tuple(int head, int[] rhs) {
            this.head = head;
            this.rhs = rhs;
        }

        @Override
        public int compareTo(Tuple o) {
            int cmp = Integer.compare(head, o.head);
            return cmp != 0 ? cmp : Arrays.compare(rhs, o.rhs);
        }
    }

    /** A cell of the recognition matrix: the rules recognized over one span. */
    public static class EarleyCell {
        public final int[] rules;

        public EarleyCell(int[] rules) {
            this.rules = rules;
        }

        public int size() {
            return rules.length;
        }

        public int getRule(int i) {
            return rules[i];
        }
    }
}
