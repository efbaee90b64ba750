/*
 * Makes v9i permissions that belong to the given storage design by passing the design straight to
 * the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PermissionsOracle;

/**
 * The v9i form of {@link PermissionsOracle}.
 */
public class PermissionsOraclev9i extends PermissionsOracle {

	public PermissionsOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
