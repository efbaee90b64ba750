package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A stored function of a storage design of the maker's database: its owner, name and PL/SQL source.
 */
public class FunctionOracle extends PlSqlSourceStorageObjectOracle {

	public FunctionOracle(StorageDesign storageDesign, String id, String name) {
		super(storageDesign, id, name);
	}

	@Override
	public String getTypeName() {
		// A constant type name that every function returns.
		return "FUNCTION"; //$NON-NLS-1$
	}
}
