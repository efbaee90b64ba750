package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

/** A change the editor offers for a span of a document. */
public class CodeAction implements Jsonable {
    public final String title;
    public final WorkspaceEdit edit;

    public CodeAction(String title, WorkspaceEdit edit) {
        this.title = title;
        this.edit = edit;
    }

    @Override
    public String toJson() {
        // The title passes through Util.sugarcoatText before it goes between quotes. edit must not
        // be null.
        return "{\"title\":\"" + Util.sugarcoatText(title) + "\",\"edit\":" + edit.toJson() + "}";
    }
}
