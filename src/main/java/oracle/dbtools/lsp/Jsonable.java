package oracle.dbtools.lsp;

/** A value of the language server's protocol that writes itself as JSON. */
public interface Jsonable {
    /**
     * The text is placed verbatim into outgoing messages by LSP.toJson.
     */
    String toJson();
}
