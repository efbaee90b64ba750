package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SynonymOracle;

/**
 * A synonym of a storage design of release 10g and later: the one the design's synonym set
 * makes.
 */
public class SynonymOraclev10g extends SynonymOracle {

	public SynonymOraclev10g(StorageDesign storageDesign) {
		// Sets the design and storage objects itself rather than passing them to super; a design
		// that is not a StorageDesignOracle fails the cast.
		setStorageDesign(storageDesign);
		initStorageObjects((StorageDesignOracle) storageDesign);
	}
}
