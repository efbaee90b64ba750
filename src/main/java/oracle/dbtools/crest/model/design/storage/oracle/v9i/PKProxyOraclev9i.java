/*
 * Proxies a primary-key index in a v9i storage design; both constructors pass their arguments
 * unchanged to the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.PKProxyOracle;

/**
 * The v9i form of {@link PKProxyOracle}.
 */
public class PKProxyOraclev9i extends PKProxyOracle {

	/**
	 * createProxyFor tests isPK before isUnique and isFK, so any primary key gets this proxy even
	 * when it is also unique.
	 */
	public PKProxyOraclev9i(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public PKProxyOraclev9i(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
