/*
 * Stand-in for an evaluated Arbori predicate: named attributes and the tuples of parse nodes that
 * satisfy it, in the order of their nodes' positions.
 */
package oracle.dbtools.arbori;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

public class MaterializedPredicate {
    private final List<String> attributes;
    private final Set<Tuple> tuples = new TreeSet<>();

    public MaterializedPredicate(List<String> attributes) {
        this.attributes = new ArrayList<>(attributes);
    }

    public void add(Tuple t) {
        tuples.add(t);
    }

    public Set<Tuple> getTuples() {
        return tuples;
    }

    public int cardinality() {
        return tuples.size();
    }

    public int arity() {
        return attributes.size();
    }

    public List<String> getAttributes() {
        return attributes;
    }

    public String getAttribute(int position) {
        return attributes.get(position);
    }

    /** The attribute's position, or null when the predicate has no such attribute. */
    public Integer getAttribute(String name) {
        int i = attributes.indexOf(name);
        return i < 0 ? null : i;
    }

    public ParseNode getAttribute(Tuple t, String name) {
        Integer i = getAttribute(name);
        return i == null ? null : t.values[i];
    }

    /** The tuples as lines of attribute=text. */
    public String toString(List<LexerToken> src) {
        StringBuilder ret = new StringBuilder();
        for (Tuple t : tuples) {
            for (int i = 0; i < attributes.size(); i++) {
                ParseNode n = t.values[i];
                ret.append(i == 0 ? "" : " ").append(attributes.get(i)).append('=').append(n == null ? "?" : n.content(src));
            }
            ret.append('\n');
        }
        return ret.toString();
    }

    @Override
    public String toString() {
        return attributes + " " + tuples.size() + " tuples";
    }
}
