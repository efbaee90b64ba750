/*
 * Makes a v9i segment that belongs to the given storage design by passing the design straight to
 * the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;

/**
 * The v9i form of {@link SegmentOracle}.
 */
public class SegmentOraclev9i extends SegmentOracle {

	public SegmentOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
