/*
 * Adds nothing to the 9i segment; the constructor only hands the storage design on.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.SegmentOraclev9i;

/**
 * The v10g form of {@link SegmentOraclev9i}.
 */
public class SegmentOraclev10g extends SegmentOraclev9i {

	public SegmentOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
