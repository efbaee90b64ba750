/*
 * Stand-in for the error of a JSON-RPC response: code, message (escaped for JSON) and data.
 */
package oracle.dbtools.parser.json;

public class ResponseError implements oracle.dbtools.lsp.Jsonable {
    public final int code;
    public final String message;
    public final Object data;

    public ResponseError(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /** The error as the client shows it (window/showMessage): its message is JSON text already. */
    @Override
    public String toJson() {
        return "{\"type\":1,\"code\":" + code + ",\"message\":\"" + message + "\"}";
    }

    @Override
    public String toString() {
        return message;
    }
}
