package oracle.dbtools.http.cookies;

/**
 * A named cookie value.
 */
public interface HttpCookie {
    String name();

    String value();
}
