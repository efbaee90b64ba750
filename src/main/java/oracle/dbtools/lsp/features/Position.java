package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

/** A place in a document: 0-based line and character. */
public class Position implements Jsonable {
    public final int line;
    public final int character;

    /**
     * Neither value is checked, so a negative one is written as given.
     */
    public Position(int line, int character) {
        this.line = line;
        this.character = character;
    }

    @Override
    public String toJson() {
        return "{\"line\":" + line + ",\"character\":" + character + "}";
    }
}
