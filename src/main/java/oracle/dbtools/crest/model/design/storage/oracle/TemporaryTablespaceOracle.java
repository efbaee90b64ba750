package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A temporary tablespace in a storage design of the maker's database.
 */
public class TemporaryTablespaceOracle extends TableSpaceOracle {

	/**
	 * As a TableSpaceOracle it also passes instanceof TableSpaceOracle tests.
	 */
	public TemporaryTablespaceOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
