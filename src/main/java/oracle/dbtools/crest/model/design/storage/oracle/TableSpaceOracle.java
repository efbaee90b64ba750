package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A tablespace in a storage design of the maker's database.
 */
public class TableSpaceOracle extends AbstractStorageObjectOracle {

	/**
	 * Also the base of TemporaryTablespaceOracle, so what changes here reaches temporary
	 * tablespaces too.
	 */
	public TableSpaceOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
