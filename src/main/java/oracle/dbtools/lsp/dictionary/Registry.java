package oracle.dbtools.lsp.dictionary;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.lsp.BackgroundParser;
import oracle.dbtools.parser.ParseNode;

/**
 * What a document is connected to (a database for SQL, another document for an Arbori program)
 * and the symbols recorded in it, by their token.
 */
public abstract class Registry {
    protected BackgroundParser parser;
    /**
     * Keyed by token index. A later record at the same token replaces the earlier one.
     */
    private Map<Integer, SymbolContext> symbols = new HashMap<>();

    public Registry(BackgroundParser parser) {
        this.parser = parser;
    }

    public Map<Integer, SymbolContext> getSymbols() {
        return symbols;
    }

    /**
     * A new map is assigned instead of clearing the old one, so a map obtained earlier from
     * getSymbols keeps its entries.
     */
    public void cleanSymbols() {
        symbols = new HashMap<>();
    }

    public abstract void setConnection(String connString, Object connection);

    /** Connects to what names itself, such as another document's parser; a registry may write files as it connects. */
    public void setConnection(Object connection) throws java.io.IOException {
        // The connection string passed on is null, so the connection has to name itself.
        setConnection(null, connection);
    }

    public abstract Object getConnection();

    public abstract void closeConnection();

    public abstract void dissociateConnection();

    public abstract String getConnString();

    public abstract void copyConnection(Registry src);

    public boolean isEqual(String connection1, String connection2) {
        return Objects.equals(connection1, connection2);
    }

    /** The connection string from the name of its dictionary folder. */
    public String dirName2conn(String dirName) {
        return dirName;
    }

    /**
     * Keyed by the symbol's first token, with a single type and the token that declares it.
     */
    public void recordSymbol(ParseNode symbol, String type, int declaration, BackgroundParser parser) {
        symbols.put(symbol.from, new SymbolContext(symbol.from, parser.src.get(symbol.from).content, type, declaration));
    }

    /**
     * The type name is the text of the type node's first token. Owner stays null.
     */
    public void recordSymbol(ParseNode symbol, ParseNode type, BackgroundParser parser) {
        symbols.put(symbol.from, new SymbolContext(symbol.from, parser.src.get(symbol.from).content,
                new String[] { parser.src.get(type.from).content }, null));
    }

    /**
     * Unlike the other overloads, this one keys by the node's last token (to - 1). A node with
     * from 3 and to 6 is recorded at 5.
     */
    public void recordSymbol(ParseNode symbol, String[] types, BackgroundParser parser) {
        symbols.put(symbol.to - 1, new SymbolContext(symbol.to - 1, parser.src.get(symbol.to - 1).content, types, null));
    }

    /** The database object the symbol names; null where the registry holds no objects. */
    public Item getObject(SymbolContext symbol) throws SQLException {
        return null;
    }

    public Item getObject(String schema, String type, String name) throws SQLException {
        return null;
    }

    public Item getObject(String schema, String[] types, String name) throws SQLException {
        return null;
    }
}
