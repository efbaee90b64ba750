package oracle.dbtools.http.errors;

/**
 * The format of error responses (setting error.responseFormat).
 */
public enum ErrorResponseFormat {
    /** JSON when the client accepts JSON rather than HTML, else HTML. */
    AUTO,
    /** Always an HTML page. */
    HTML,
    /** Always a JSON document. */
    JSON
}
