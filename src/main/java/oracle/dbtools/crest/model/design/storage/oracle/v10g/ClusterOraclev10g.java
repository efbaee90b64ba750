/*
 * Adds nothing to the 9i cluster; the single constructor just hands the storage design to the
 * parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ClusterOraclev9i;

/**
 * The v10g form of {@link ClusterOraclev9i}.
 */
public class ClusterOraclev10g extends ClusterOraclev9i {

	public ClusterOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
