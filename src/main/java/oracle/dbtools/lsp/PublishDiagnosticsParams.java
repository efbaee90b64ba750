package oracle.dbtools.lsp;

import oracle.dbtools.lsp.features.Diagnostics;

/** The errors of a document, sent to the client after it is opened or changed. */
public class PublishDiagnosticsParams implements Jsonable {
    /** The document's URI, quoted. */
    final String uri;
    final Diagnostics[] diagnostics;

    public PublishDiagnosticsParams(String uri, Diagnostics... diagnostics) {
        this.uri = uri;
        this.diagnostics = diagnostics;
    }

    @Override
    public String toJson() {
        StringBuilder ret = new StringBuilder("{\"uri\":" + uri + ",\"diagnostics\":[");
        for (int i = 0; i < diagnostics.length; i++) {
            ret.append(i > 0 ? "," : "").append(diagnostics[i].toJson());
        }
        return ret.append("]}").toString();
    }
}
