/*
 * Proxy of a primary key index for release 10g, adding nothing to the 9i proxy. The v10g design
 * checks isPK first among its index cases, so any PK index gets this type.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.PKProxyOraclev9i;

/**
 * The v10g form of {@link PKProxyOraclev9i}.
 */
public class PKProxyOraclev10g extends PKProxyOraclev9i {

	public PKProxyOraclev10g(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public PKProxyOraclev10g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
