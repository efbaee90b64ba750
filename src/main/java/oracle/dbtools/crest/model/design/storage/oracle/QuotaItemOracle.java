package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A quota of a user on a tablespace in a storage design of the maker's database.
 */
public class QuotaItemOracle extends AbstractStorageObjectOracle {

	/**
	 * Size is kept as the text given, with no unit or parsing applied here. It starts empty rather
	 * than null.
	 */
	private String size = "";
	private TableSpaceOracle tableSpace;
	private UserOracle user;

	public QuotaItemOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTableSpace(TableSpaceOracle tableSpace) {
		this.tableSpace = tableSpace;
	}

	public void setUser(UserOracle user) {
		this.user = user;
	}
}
