package oracle.dbtools.auth;

import javax.security.auth.callback.Callback;
import javax.servlet.http.HttpServletRequest;

/**
 * Asks the callback handler for the request being authenticated.
 */
public class HttpServletRequestCallback implements Callback {

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    /**
     * Null until the callback handler sets it, so readers must allow for an unset request.
     */
    private HttpServletRequest request;
}
