package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;
import oracle.dbtools.parser.json.Util;

/** A span of the document at a URI (the answer to go-to-definition). */
public class Location implements Jsonable {
    public final String uri;
    public final Range range;

    public Location(String uri, Range range) {
        this.uri = uri;
        this.range = range;
    }

    @Override
    public String toJson() {
        // The uri passes through Util.sugarcoatText before it goes between quotes. range must not
        // be null.
        return "{\"uri\":\"" + Util.sugarcoatText(uri) + "\",\"range\":" + range.toJson() + "}";
    }
}
