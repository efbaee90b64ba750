package oracle.dbtools.http.errors;

import java.util.Arrays;
import java.util.List;

/**
 * 405 Method Not Allowed: the resource does not accept the request method.
 */
public class MethodNotAllowedException extends ServletResponseException {

    /**
     * @param allowed the methods the resource accepts, sent in the Allow header
     */
    public MethodNotAllowedException(String[] allowed) {
        super(405, null);
        // Cloned, so later changes to the caller's array do not alter the Allow list. A null array
        // gives an empty list.
        this.allowed = allowed == null ? new String[0] : allowed.clone();
    }

    public List<String> allowed() {
        return Arrays.asList(allowed);
    }

    private final String[] allowed;

    private static final long serialVersionUID = 1L;
}
