/*
 * Makes a v9i LOB storage that belongs to the given storage design by passing the design straight
 * to the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.LobStorageOracle;

/**
 * The v9i form of {@link LobStorageOracle}.
 */
public class LobStorageOraclev9i extends LobStorageOracle {

	public LobStorageOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
