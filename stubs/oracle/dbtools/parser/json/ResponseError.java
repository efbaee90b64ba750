/*
 * Stand-in for the error of a JSON-RPC response: code, message and data.
 */
package oracle.dbtools.parser.json;

public class ResponseError {
    public final int code;
    public final String message;
    public final Object data;

    public ResponseError(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Override
    public String toString() {
        return message;
    }
}
