package oracle.dbtools.http.entities;

/**
 * Makes entity header sets.
 */
public final class Entities {

    /**
     * @return a builder of a new, empty set of headers
     */
    public static EntityHeaders.Builder headers() {
        return new EntityHeadersBuilder(null);
    }

    private Entities() {
    }
}
