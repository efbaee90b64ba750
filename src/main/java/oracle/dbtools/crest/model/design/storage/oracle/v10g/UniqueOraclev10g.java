/*
 * Proxy of a unique index for release 10g, adding nothing to the 9i proxy. The v10g design builds
 * one for an Index that is unique but not PK, even when it is also FK.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.UniqueOraclev9i;

/**
 * The v10g form of {@link UniqueOraclev9i}.
 */
public class UniqueOraclev10g extends UniqueOraclev9i {

	public UniqueOraclev10g(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public UniqueOraclev10g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
