/*
 * Adds nothing to the v10g LOB storage; the constructor only hands the storage design on.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v10g.LobStorageOraclev10g;

/**
 * The v11g form of {@link LobStorageOraclev10g}.
 */
public class LobStorageOraclev11g extends LobStorageOraclev10g {

	public LobStorageOraclev11g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
