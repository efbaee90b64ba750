/*
 * Makes a v9i tablespace that belongs to the given storage design by passing the design straight
 * to the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

/**
 * The v9i form of {@link TableSpaceOracle}.
 */
public class TableSpaceOraclev9i extends TableSpaceOracle {

	public TableSpaceOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
