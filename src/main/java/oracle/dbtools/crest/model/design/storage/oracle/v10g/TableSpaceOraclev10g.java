/*
 * Adds nothing to the 9i tablespace; the constructor only passes the storage design on.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.TableSpaceOraclev9i;

/**
 * The v10g form of {@link TableSpaceOraclev9i}.
 */
public class TableSpaceOraclev10g extends TableSpaceOraclev9i {

	public TableSpaceOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
