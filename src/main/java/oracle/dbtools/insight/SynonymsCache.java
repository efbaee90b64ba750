package oracle.dbtools.insight;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.util.Logger;

/**
 * The synonyms a connection sees, read once per connection name from ALL_SYNONYMS: a name, with or
 * without its owner, leads to the table it stands for.
 */
class SynonymsCache {

    /**
     * Keyed by connection name. fillIn replaces any earlier entry, so calling it again rereads the
     * synonyms.
     */
    static final Map<String, SynonymsCache> synonymsAtConnection = new ConcurrentHashMap<>();

    /** "OWNER.SYNONYM" and "SYNONYM" (a public one) to "TABLE_OWNER.TABLE_NAME". */
    private final Map<String, String> tables = new HashMap<>();

    /** Reads the synonyms of the named connection; one it cannot read has none. */
    static void fillIn(String connection) {
        // The cache is stored even when the query fails, so such a connection ends up with an
        // empty map, not a missing entry.
        SynonymsCache cache = new SynonymsCache();
        try {
            Connection conn = ChameleonConnection.getConnection(connection);
            try (Statement stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery("select owner, synonym_name, table_owner, table_name from all_synonyms")) {
                while (rs.next()) {
                    // A table owner HR and table name EMP give "HR.EMP".
                    String table = rs.getString(3) + "." + rs.getString(4);
                    cache.tables.put(rs.getString(1) + "." + rs.getString(2), table);
                    // Public synonyms are also filed without an owner, so getTable with a null
                    // owner finds only public ones.
                    if ("PUBLIC".equals(rs.getString(1))) {
                        cache.tables.put(rs.getString(2), table);
                    }
                }
            }
        } catch (Exception e) {
            Logger.fine(SynonymsCache.class, e.getMessage());
        }
        synonymsAtConnection.put(connection, cache);
    }

    /** @return "OWNER.TABLE" that the synonym (owner may be null) stands for, or null */
    String getTable(String owner, String name) {
        // A null owner looks up the bare name, which only public synonyms were filed under.
        return tables.get(owner == null ? name : owner + "." + name);
    }
}
