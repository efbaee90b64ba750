package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A stored procedure of a storage design of the maker's database: its owner, name and PL/SQL source.
 */
public class StoredProcedureOracle extends PlSqlSourceStorageObjectOracle {

	public StoredProcedureOracle(StorageDesign storageDesign, String id, String name) {
		super(storageDesign, id, name);
	}

	@Override
	public String getTypeName() {
		// Always "PROCEDURE", the upper-case keyword the database uses for this kind of object.
		return "PROCEDURE"; //$NON-NLS-1$
	}
}
