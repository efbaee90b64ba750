package oracle.dbtools.connections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.connections.StorageManager.ChangeProcessor.Change;

/**
 * The connections of one type in a store, by name; each change is handed to the store's change
 * processor (which saves the store when it autosaves).
 *
 * @param <T> the type of a connection's info
 */
public final class Storage<T> {
    private final String type;
    private final StorageManager manager;

    private Storage(String type, StorageManager manager) {
        this.type = type;
        this.manager = manager;
    }

    static <T> Storage<T> createStorage(String type, StorageManager manager) {
        return new Storage<>(type, manager);
    }

    /** @return the names of the connections of this type, in the store's order */
    public List<String> names() {
        List<String> ret = new ArrayList<>();
        for (Map<String, Object> c : entries()) {
            // Entries are filtered by their type property, even within the list fetched for this
            // type.
            if (type.equals(c.get(StorageManager.TYPE_PROPERTY))) {
                ret.add(String.valueOf(c.get(StorageManager.NAME_PROPERTY)));
            }
        }
        return ret;
    }

    /** @return the info of the connection of that name, or null */
    @SuppressWarnings("unchecked")
    public T get(String name) {
        Map<String, Object> c = find(name);
        return c == null ? null : (T) c.get(StorageManager.INFO_PROPERTY);
    }

    /** Adds the connection, or replaces the one of that name. */
    public void put(String name, T info) throws StorageException {
        Map<String, Object> c = find(name);
        // Whether this is an add or an update is decided before any entry is created. The change
        // is reported only after the info has been stored.
        Change change = c == null ? Change.ADD : Change.UPDATE;
        if (c == null) {
            c = new LinkedHashMap<>();
            c.put(StorageManager.NAME_PROPERTY, name);
            c.put(StorageManager.TYPE_PROPERTY, type);
            // New entries go at the end, so names keeps insertion order.
            entries().add(c);
        }
        c.put(StorageManager.INFO_PROPERTY, info);
        // processChange may save the store. If it throws, the entry has already been changed in
        // memory.
        manager.getChangeProcessor().processChange(change);
    }

    /** Removes the connection of that name, if there is one. */
    public void remove(String name) throws StorageException {
        Map<String, Object> c = find(name);
        if (c != null) {
            entries().remove(c);
            // Nothing is reported when no connection has that name.
            manager.getChangeProcessor().processChange(Change.REMOVE);
        }
    }

    private Map<String, Object> find(String name) {
        for (Map<String, Object> c : entries()) {
            // Matching is by both type and name, so connections of two types can share a name.
            if (type.equals(c.get(StorageManager.TYPE_PROPERTY)) && name.equals(c.get(StorageManager.NAME_PROPERTY))) {
                return c;
            }
        }
        return null;
    }

    private List<Map<String, Object>> entries() {
        return manager.getStorageData(type).getConnections();
    }
}
