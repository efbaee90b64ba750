package oracle.dbtools.lsp.features;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

/** An entry of a document's outline, with the entries below it. */
public class DocumentSymbol implements Jsonable {

    /** The protocol's kinds of symbol, as far as the outline uses them. */
    public enum SymbolKind {
        /**
         * These numbers are the protocol's SymbolKind values, so they must not be renumbered.
         */
        File(1), Module(2), Namespace(3);

        private final int value;

        SymbolKind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public final String name;
    public final Range range;
    /**
     * Holds a protocol number such as SymbolKind.Module.getValue(), not the enum itself.
     */
    public final int kind;
    private final List<DocumentSymbol> children = new ArrayList<>();

    public DocumentSymbol(String name, Range range, int kind) {
        this.name = name;
        this.range = range;
        this.kind = kind;
    }

    /**
     * The entries are appended after any already added, keeping their order.
     */
    public void addChildren(List<DocumentSymbol> add) {
        children.addAll(add);
    }

    @Override
    public String toJson() {
        // selectionRange repeats range, so the selected part is the whole entry. Children are
        // written recursively, and with none the output still holds "children":[].
        StringBuilder ret = new StringBuilder("{\"name\":\"" + Util.sugarcoatText(name) + "\",\"kind\":" + kind + ",\"range\":"
                + range.toJson() + ",\"selectionRange\":" + range.toJson() + ",\"children\":[");
        for (int i = 0; i < children.size(); i++) {
            ret.append(i > 0 ? "," : "").append(children.get(i).toJson());
        }
        return ret.append("]}").toString();
    }
}
