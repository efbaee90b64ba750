package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A stored package of a storage design of the maker's database: its owner, name and PL/SQL source.
 */
public class PackageOracle extends PlSqlSourceStorageObjectOracle {

	public PackageOracle(StorageDesign storageDesign, String id, String name) {
		super(storageDesign, id, name);
	}

	@Override
	public String getTypeName() {
		// Upper-cased for the generated header, and searched for when the source is renamed, so it
		// must be the keyword as written in CREATE.
		return "PACKAGE"; //$NON-NLS-1$
	}
}
