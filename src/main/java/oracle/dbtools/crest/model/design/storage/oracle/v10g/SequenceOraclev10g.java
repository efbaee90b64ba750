/*
 * Adds nothing to the general sequence type; its constructor just passes the storage design on.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.SequenceOracle;

/**
 * The v10g form of {@link SequenceOracle}.
 */
public class SequenceOraclev10g extends SequenceOracle {

	public SequenceOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
