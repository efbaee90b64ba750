package oracle.dbtools.lsp;

import oracle.dbtools.parser.json.NamedValue;

/**
 * A message of the client: a request or notification (method and params) or the answer to a
 * request of the server (result or error). The id is -1 for a notification.
 */
public class Message {
    /** The message's JSON text. */
    public String jsonrpc;
    public String method;
    public NamedValue params;
    public NamedValue result;
    public int id = -1;
    public String error;

    /** Requests and notifications are queued for the server; answers are not. */
    public boolean isProcessable() {
        return method != null;
    }

    @Override
    public String toString() {
        return jsonrpc;
    }
}
