/*
 * Stand-in for the program's Earley parser: the base of the stand-in grammars. Without a grammar of
 * its own it gives a root over all tokens with one leaf a token.
 */
package oracle.dbtools.parser;

import java.util.List;

public class Earley extends Parser {

    @Override
    public ParseNode parse(List<LexerToken> src) {
        ParseNode root = new ParseNode(0, src.size(), "top");
        for (int i = 0; i < src.size(); i++) {
            root.addChild(new ParseNode(i, i + 1, src.get(i).type.name().toLowerCase()));
        }
        return root;
    }

    /** Parses the tokens into the matrix; the tree is then read with {@link #parse(List)}. */
    public ParseNode parse(List<LexerToken> src, Matrix matrix) {
        ParseNode root = parse(src);
        matrix.root = root;
        matrix.src = src;
        return root;
    }

    /** Whether the token opens a bracket that ')' closes in the grammar. */
    public boolean opens(String token) {
        return "(".equals(token);
    }

    /** Symbol names shared by all stand-in parsers, so that an index means the same symbol in each. */
    private static final List<String> SYMBOLS = new java.util.ArrayList<>();

    /** The index of a grammar symbol (registered on first use). */
    public int getSymbol(String name) {
        synchronized (SYMBOLS) {
            int ret = symbolIndex(name);
            allSymbols = SYMBOLS.toArray(new String[0]);
            symbolIndexes.put(name, ret);
            return ret;
        }
    }

    /** The index of a symbol name shared by all stand-in parsers (registered on first use). */
    static int symbolIndex(String name) {
        synchronized (SYMBOLS) {
            int ret = SYMBOLS.indexOf(name);
            if (ret < 0) {
                SYMBOLS.add(name);
                ret = SYMBOLS.size() - 1;
            }
            return ret;
        }
    }

    /** The name of the symbol of the given index. */
    public static String symbolName(int index) {
        synchronized (SYMBOLS) {
            return SYMBOLS.get(index);
        }
    }

    /**
     * The symbols expected at the token position, each packed with its parent symbol
     * ({@code Service.lPair(symbol, parent)}). Without a grammar nothing is predicted.
     */
    public java.util.Set<Long> predict(int pos, Matrix matrix) {
        return new java.util.TreeSet<>();
    }

    /** Packs a predicted symbol with its parent symbol. */
    protected long prediction(String symbol, String parent) {
        return ((long) getSymbol(symbol) << 32) | (getSymbol(parent) & 0xFFFFFFFFL);
    }

    /** The tree over the span of a cell: the node of the last parse covering it, else a bare node. */
    public ParseNode treeForACell(List<LexerToken> src, Matrix matrix, Parser.EarleyCell cell, int x, int y) {
        if (matrix.root != null) {
            for (ParseNode n : matrix.root.descendants()) {
                if (n.from == x && n.to == y) {
                    return n;
                }
            }
        }
        return new ParseNode(x, y);
    }
}
