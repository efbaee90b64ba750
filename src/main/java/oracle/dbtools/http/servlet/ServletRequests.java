package oracle.dbtools.http.servlet;

import javax.servlet.ServletRequest;

import oracle.dbtools.common.di.Services;

/**
 * Reaches what the dispatcher keeps in a request.
 */
public final class ServletRequests {

    public static ServletRequests getInstance() {
        return INSTANCE;
    }

    /**
     * @param request a request passed on by the dispatcher (or a wrapper of it)
     * @return its request-scoped services, null outside the dispatcher
     */
    public Services services(ServletRequest request) {
        // A missing attribute gives null. The cast fails if some other type was stored under the
        // name.
        return (Services) request.getAttribute(Services.SERVICES_ATTRIBUTE);
    }

    private ServletRequests() {
    }

    private static final ServletRequests INSTANCE = new ServletRequests();
}
