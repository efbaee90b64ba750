package oracle.dbtools.http.entities;

/**
 * Makes entity header sets.
 */
public final class Entities {

    /**
     * @return a builder of a new, empty set of headers
     */
    public static EntityHeaders.Builder headers() {
        // There is no existing set, so build() starts from nothing and always returns a new set.
        return new EntityHeadersBuilder(null);
    }

    /**
     * @return a header of one value
     */
    public static EntityHeader header(String name, String value) {
        // A one-element list; a null value is kept as that single element.
        final java.util.List<String> values = java.util.Collections.singletonList(value);
        return new EntityHeader() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public java.util.List<String> values() {
                return values;
            }
        };
    }

    private Entities() {
    }
}
