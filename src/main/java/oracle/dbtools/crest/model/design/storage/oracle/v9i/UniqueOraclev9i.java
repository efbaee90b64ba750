/*
 * Proxies a unique-key index in a v9i storage design; both constructors pass their arguments
 * unchanged to the superclass.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.UniqueOracle;

/**
 * The v9i form of {@link UniqueOracle}.
 */
public class UniqueOraclev9i extends UniqueOracle {

	/**
	 * createProxyFor uses this constructor for an index whose isUnique is true and whose isPK is
	 * false, since the PK test comes first.
	 */
	public UniqueOraclev9i(Index object, StorageDesign storageDesign) {
		super(object, storageDesign);
	}

	public UniqueOraclev9i(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}
}
