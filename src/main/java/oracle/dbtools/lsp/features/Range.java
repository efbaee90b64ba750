package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

/** A span of a document, from its start to its end position. */
public class Range implements Jsonable {
    public final Position start;
    public final Position end;

    /**
     * Both positions must not be null, since toJson calls each. Nothing checks that start comes
     * before end.
     */
    public Range(Position start, Position end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toJson() {
        return "{\"start\":" + start.toJson() + ",\"end\":" + end.toJson() + "}";
    }
}
