package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A quota of a user on a tablespace in a storage design of the maker's database.
 */
public class QuotaItemOracle extends AbstractStorageObjectOracle {

	public QuotaItemOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	private String size = "";
	public void setSize(String size) {
		this.size = size;
	}

	private TableSpaceOracle tableSpace;
	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
	}

	private UserOracle user;
	public void setUser(UserOracle user) {
		this.user = user;
	}
}
