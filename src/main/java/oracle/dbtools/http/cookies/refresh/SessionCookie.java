package oracle.dbtools.http.cookies.refresh;

/**
 * Base of the messages of the session-cookie refresh exchange: {@link SessionCookieRequest} and
 * {@link SessionCookieResponse}.
 */
public abstract class SessionCookie {
}
