package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

/** An error shown over a span of a document. */
public class Diagnostics implements Jsonable {
    public final Range range;
    public final String message;

    public Diagnostics(Range range, String message) {
        this.range = range;
        this.message = message;
    }

    @Override
    public String toJson() {
        // Severity is always 1, which the protocol defines as Error. The message passes through
        // Util.sugarcoatText as well.
        return "{\"range\":" + range.toJson() + ",\"severity\":1,\"message\":\"" + Util.sugarcoatText(message) + "\"}";
    }
}
