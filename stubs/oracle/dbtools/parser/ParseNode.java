/*
 * Stand-in for a node of the program's parse tree: a span of tokens [from, to) with the grammar
 * symbols it stands for and its children. The stand-in parser builds a shallow tree (statements,
 * clauses, list items), not the full grammar.
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ParseNode implements Comparable<ParseNode> {
    public int from;
    public int to;
    private final Set<String> symbols = new LinkedHashSet<>();
    private final List<ParseNode> children = new ArrayList<>();
    private ParseNode parent;

    public ParseNode(int from, int to, String... symbols) {
        this.from = from;
        this.to = to;
        for (String s : symbols) {
            this.symbols.add(s);
        }
    }

    public ParseNode addChild(ParseNode child) {
        child.parent = this;
        children.add(child);
        return child;
    }

    /**
     * A node of up to two symbols given by their indexes (-1: none), as the parser numbers them. A
     * node whose {@code to} is {@code Integer.MIN_VALUE} marks a position that no token span holds.
     */
    public ParseNode(int from, int to, int symbol, int symbol2, Earley earley) {
        this(from, to);
        for (int s : new int[] { symbol, symbol2 }) {
            if (s >= 0) {
                symbols.add(Earley.symbolName(s));
            }
        }
    }

    public void addSymbol(String symbol) {
        symbols.add(symbol);
        content = null;
    }

    private int[] content;

    /** The indexes of the node's symbols; the array is the node's own, read by {@link #content(int)}. */
    public int[] content() {
        if (content == null) {
            content = new int[symbols.size()];
            int i = 0;
            for (String s : symbols) {
                content[i++] = Earley.symbolIndex(s);
            }
        }
        return content;
    }

    /** The name of the node's symbol at the position of {@link #content()}. */
    public String content(int position) {
        return Earley.symbolName(content()[position]);
    }

    /** The names of the node's symbols, in the order of {@link #content()}. */
    public List<String> contentAsStrings() {
        List<String> ret = new ArrayList<>();
        for (int s : content()) {
            ret.add(Earley.symbolName(s));
        }
        return ret;
    }

    public boolean contains(String symbol) {
        return symbols.contains(symbol);
    }

    public Set<String> symbols() {
        return symbols;
    }

    public List<ParseNode> children() {
        return children;
    }

    public ParseNode parent() {
        return parent;
    }

    /** This node and all below it, parents before children. */
    public List<ParseNode> descendants() {
        List<ParseNode> ret = new ArrayList<>();
        ret.add(this);
        for (ParseNode child : children) {
            ret.addAll(child.descendants());
        }
        return ret;
    }

    /** The text of the node's tokens joined by single spaces. */
    public String content(List<LexerToken> src) {
        StringBuilder ret = new StringBuilder();
        for (int i = from; i < to && i < src.size(); i++) {
            if (i > from) {
                ret.append(' ');
            }
            ret.append(src.get(i).content);
        }
        return ret.toString();
    }

    /** The tree as indented lines: span and symbols. */
    public String tree() {
        StringBuilder ret = new StringBuilder();
        tree(ret, 0);
        return ret.toString();
    }

    private void tree(StringBuilder out, int depth) {
        out.append("  ".repeat(depth)).append(this).append('\n');
        for (ParseNode child : children) {
            child.tree(out, depth + 1);
        }
    }

    public void printTree() {
        System.out.print(tree());
    }

    /** The smallest node below this one (or this one) with the symbol that covers the token span. */
    public ParseNode descendant(int from, int to, int symbol) {
        String name = Earley.symbolName(symbol);
        ParseNode ret = null;
        for (ParseNode n : descendants()) {
            if (n.contains(name) && n.from <= from && to <= n.to && (ret == null || n.to - n.from <= ret.to - ret.from)) {
                ret = n;
            }
        }
        return ret;
    }

    /** The leaf holding the token of the given index, or null. */
    public ParseNode leafAtPos(int pos) {
        if (pos < from || to <= pos) {
            return null;
        }
        for (ParseNode child : children) {
            ParseNode ret = child.leafAtPos(pos);
            if (ret != null) {
                return ret;
            }
        }
        return this;
    }

    /** The first symbol of each leaf, left to right. */
    public java.util.LinkedList<String> flatten() {
        java.util.LinkedList<String> ret = new java.util.LinkedList<>();
        if (children.isEmpty()) {
            ret.add(symbols.isEmpty() ? "" : symbols.iterator().next());
        }
        for (ParseNode child : children) {
            ret.addAll(child.flatten());
        }
        return ret;
    }

    /** The node's row in the printed tree of its root ({@link #tree()}), the root's being 0. */
    public int rowNo() {
        ParseNode root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root.descendants().indexOf(this);
    }

    /** The node's token span, as "[from,to)". */
    public String interval() {
        return "[" + from + "," + to + ")";
    }

    @Override
    public int compareTo(ParseNode o) {
        return from != o.from ? Integer.compare(from, o.from) : Integer.compare(o.to, to);
    }

    @Override
    public String toString() {
        return "[" + from + "," + to + ") " + String.join(" ", symbols);
    }
}
