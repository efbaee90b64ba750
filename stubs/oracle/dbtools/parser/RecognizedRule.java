/*
 * Stand-in for a grammar rule recognized up to a position of the program's Earley parser: head,
 * right-hand side, the position reached, the span [X, Y) and a weight. The stand-in parsers hold no
 * grammar rules, so none is recognized; the class is kept for the completer's ranking code.
 */
package oracle.dbtools.parser;

import java.util.Arrays;

public class RecognizedRule implements Comparable<RecognizedRule> {
    public String head;
    public String[] rhs;
    public int pos;
    public long weight;
    public int X;
    public int Y;

    /** The rule with another right-hand side (and head, when given). */
    public RecognizedRule(RecognizedRule rule, String[] rhs, String head) {
        this.head = head != null ? head : rule.head;
        this.rhs = rhs;
        this.pos = Math.min(rule.pos, rhs.length - 1);
        this.weight = rule.weight;
        this.X = rule.X;
        this.Y = rule.Y;
    }

    /** A grammar rule (symbol indexes) expected at the position of another. */
    public RecognizedRule(RecognizedRule rule, int pos, int[] rhs, int head) {
        this.head = Earley.symbolName(head);
        this.rhs = new String[rhs.length];
        for (int i = 0; i < rhs.length; i++) {
            this.rhs[i] = Earley.symbolName(rhs[i]);
        }
        this.pos = 0;
        this.weight = rule.weight;
        this.X = rule.Y;
        this.Y = rule.Y;
    }

    /** Whether the symbol expected next is a keyword ('quoted'). */
    public boolean isKeyword() {
        return pos < rhs.length && rhs[pos].startsWith("'");
    }

    @Override
    public int compareTo(RecognizedRule o) {
        return toString().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecognizedRule && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return head + ":" + Arrays.toString(rhs) + "@" + pos;
    }
}
