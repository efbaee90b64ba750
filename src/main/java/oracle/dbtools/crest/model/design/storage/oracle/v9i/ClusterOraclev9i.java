/*
 * Makes a v9i cluster that belongs to the given storage design by passing the design straight to
 * the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.ClusterOracle;

/**
 * The v9i form of {@link ClusterOracle}.
 */
public class ClusterOraclev9i extends ClusterOracle {

	public ClusterOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
