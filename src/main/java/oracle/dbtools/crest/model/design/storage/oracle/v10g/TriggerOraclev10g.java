/*
 * Adds nothing to the general trigger type; its constructor only hands the storage design on.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.TriggerOracle;

/**
 * The v10g form of {@link TriggerOracle}.
 */
public class TriggerOraclev10g extends TriggerOracle {

	public TriggerOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
