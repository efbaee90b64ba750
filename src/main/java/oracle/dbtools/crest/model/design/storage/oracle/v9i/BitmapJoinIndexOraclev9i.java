/*
 * Ties a v9i bitmap join index to its storage design; the superclass supplies the rest of its
 * behaviour.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.BitmapJoinIndexOracle;

/**
 * The v9i form of {@link BitmapJoinIndexOracle}.
 */
public class BitmapJoinIndexOraclev9i extends BitmapJoinIndexOracle {

	/**
	 * Runs the superclass's no-argument constructor first, then attaches the design through
	 * setStorageDesign.
	 */
	public BitmapJoinIndexOraclev9i(StorageDesign storageDesign) {
		setStorageDesign(storageDesign);
	}
}
