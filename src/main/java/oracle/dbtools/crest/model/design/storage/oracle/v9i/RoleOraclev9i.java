/*
 * Makes a v9i role that belongs to the given storage design by passing the design to the
 * superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.RoleOracle;

/**
 * The v9i form of {@link RoleOracle}.
 */
public class RoleOraclev9i extends RoleOracle {

	public RoleOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
