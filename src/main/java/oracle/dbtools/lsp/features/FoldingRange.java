package oracle.dbtools.lsp.features;

import oracle.dbtools.lsp.Jsonable;

/** Lines of a document that the editor may fold (0-based, inclusive). */
public class FoldingRange implements Jsonable {
    public final int startLine;
    public final int endLine;

    public FoldingRange(int startLine, int endLine) {
        this.startLine = startLine;
        this.endLine = endLine;
    }

    /**
     * Equal by line pair, so hash-based collections count ranges with the same lines as one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FoldingRange && ((FoldingRange) o).startLine == startLine && ((FoldingRange) o).endLine == endLine;
    }

    @Override
    public int hashCode() {
        return 31 * startLine + endLine;
    }

    @Override
    public String toJson() {
        return "{\"startLine\":" + startLine + ",\"endLine\":" + endLine + "}";
    }
}
