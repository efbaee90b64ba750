/*
 * Proxy of a foreign key index for release 10g, adding nothing to the 9i proxy. The v10g design
 * builds one only for an Index that is FK but neither PK nor unique.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.FKProxyOraclev9i;

/**
 * The v10g form of {@link FKProxyOraclev9i}.
 */
public class FKProxyOraclev10g extends FKProxyOraclev9i {

	public FKProxyOraclev10g(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public FKProxyOraclev10g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
