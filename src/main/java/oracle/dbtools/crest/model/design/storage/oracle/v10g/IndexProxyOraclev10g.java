/*
 * Proxy of a plain index for release 10g, adding nothing to the general index proxy. The v10g
 * design builds one only for an Index that is not PK, unique or FK.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.IndexProxyOracle;

/**
 * The v10g form of {@link IndexProxyOracle}.
 */
public class IndexProxyOraclev10g extends IndexProxyOracle {

	public IndexProxyOraclev10g(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public IndexProxyOraclev10g(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
