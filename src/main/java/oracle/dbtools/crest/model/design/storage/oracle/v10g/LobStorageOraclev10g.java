/*
 * Adds nothing to the 9i LOB storage; the constructor just passes the storage design on.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.LobStorageOraclev9i;

/**
 * The v10g form of {@link LobStorageOraclev9i}.
 */
public class LobStorageOraclev10g extends LobStorageOraclev9i {

	public LobStorageOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
