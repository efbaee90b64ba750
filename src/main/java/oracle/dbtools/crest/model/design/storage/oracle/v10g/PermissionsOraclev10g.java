/*
 * Adds nothing to the 9i permissions; its constructor only passes the storage design to the
 * parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PermissionsOraclev9i;

/**
 * The v10g form of {@link PermissionsOraclev9i}.
 */
public class PermissionsOraclev10g extends PermissionsOraclev9i {

	public PermissionsOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
