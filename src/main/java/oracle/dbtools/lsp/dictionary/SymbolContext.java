package oracle.dbtools.lsp.dictionary;

/**
 * A name standing at a token of a document: its candidate object types and owner, or the token
 * that declares it in the document (-1 when the database holds it).
 */
public class SymbolContext {
    public final int from;
    public final String name;
    public String[] types;
    public String owner;
    /**
     * Only the one-type constructor sets this. The other leaves -1.
     */
    public int declaration = -1;

    /**
     * For names declared in the document: it records the declaring token and no owner.
     */
    public SymbolContext(int from, String name, String type, int declaration) {
        this(from, name, new String[] { type }, null);
        this.declaration = declaration;
    }

    public SymbolContext(int from, String name, String[] types, String owner) {
        this.from = from;
        this.name = name;
        this.types = types;
        this.owner = owner;
    }
}
