package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBIndexOraclev9i;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The index builder that the table builders of the 10g release and later hand a table's indexes
 * to; it writes them as the 9i one does.
 */
public class SSBIndexOraclev10g extends SSBIndexOraclev9i {

    /**
     * This field belongs to this class; setting it does not set any same-named field of
     * SSBIndexOraclev9i.
     */
    private StorageDesign storageDesign;

    /** The storage design of the tables whose indexes it writes. */
    public void setStorageDesign(StorageDesign storageDesign) {
        this.storageDesign = storageDesign;
    }
}
