package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

/** A change of a document: its text over a range replaced. */
public class WorkspaceEdit implements Jsonable {
    public final String uri;
    public final Range range;
    public final String newText;

    public WorkspaceEdit(String uri, Range range, String newText) {
        this.uri = uri;
        this.range = range;
        this.newText = newText;
    }

    @Override
    public String toJson() {
        // Written as the protocol's changes map: the URI is the only key, holding a single text
        // edit. Both the key and newText pass through Util.sugarcoatText.
        return "{\"changes\":{\"" + Util.sugarcoatText(uri) + "\":[{\"range\":" + range.toJson() + ",\"newText\":\""
                + Util.sugarcoatText(newText) + "\"}]}}";
    }
}
