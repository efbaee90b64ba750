package oracle.dbtools.insight;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users of a connection by number, kept when the connection may read the object table
 * (sys.obj$) directly; code insight then queries it by owner number. Without an entry for a
 * connection, code insight reads the dictionary views.
 */
class UsersCache {

    static final Map<String, UsersCache> usersAtConnection = new ConcurrentHashMap<>();

    /** Whether sys.obj$ can be queried. */
    boolean isObjQueriable;

    /** The number of the connection's own schema. */
    int schema;

    /**
     * Concurrent, so lookups may run while names are added. A number with no entry gives null.
     */
    private final Map<Integer, String> names = new ConcurrentHashMap<>();

    /** @return the name of the user of that number, or null */
    String getUserName(int number) {
        // The int is boxed to an Integer key.
        return names.get(number);
    }
}
