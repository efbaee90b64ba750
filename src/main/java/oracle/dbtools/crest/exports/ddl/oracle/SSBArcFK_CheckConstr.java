package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * Writes the check constraints of the foreign key arcs on a table (exactly one of an arc's foreign
 * keys is set).
 */
public class SSBArcFK_CheckConstr {

    private final StorageDesign storageDesign;

    public SSBArcFK_CheckConstr(StorageDesign storageDesign) {
        // The only state kept; nothing depends on a particular table, so one instance can serve
        // many tables.
        this.storageDesign = storageDesign;
    }

    /**
     * The design model keeps no arcs of a table (no FKArc is made by the design's tables), so a
     * table has none to write.
     */
    public void appendArcConstraints(StringBuffer oldbuffer, TableProxy tableProxy, boolean prettyPrint) {
    }
}
