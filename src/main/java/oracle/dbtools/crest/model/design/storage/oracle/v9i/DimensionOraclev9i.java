/*
 * Makes a v9i dimension that belongs to the given storage design by passing the design straight to
 * the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.DimensionOracle;

/**
 * The v9i form of {@link DimensionOracle}.
 */
public class DimensionOraclev9i extends DimensionOracle {

	public DimensionOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
