/*
 * Proxies a foreign-key index in a v9i storage design; both constructors pass their arguments
 * unchanged to the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;

/**
 * The v9i form of {@link FKProxyOracle}.
 */
public class FKProxyOraclev9i extends FKProxyOracle {

	/**
	 * createProxyFor reaches this only for an index whose isPK and isUnique tests are both false
	 * and whose isFK test is true.
	 */
	public FKProxyOraclev9i(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public FKProxyOraclev9i(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
