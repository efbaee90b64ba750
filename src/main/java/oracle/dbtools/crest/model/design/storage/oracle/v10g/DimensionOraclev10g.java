/*
 * Adds nothing to the 9i dimension; its constructor only passes the storage design on to the
 * parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.DimensionOraclev9i;

/**
 * The v10g form of {@link DimensionOraclev9i}.
 */
public class DimensionOraclev10g extends DimensionOraclev9i {

	public DimensionOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
