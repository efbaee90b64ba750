package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.RelationalObjectProxySet;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The proxies of the tables of a storage design of the maker's database.
 */
public class TableProxySetOracle extends RelationalObjectProxySet {

	public TableProxySetOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * @return the proxy of that name in the schema of that user, null for none
	 */
	public TableProxyOracle getByLongName(String name, String user) {
		// Name comes first here but schema first in the lookup; the cast throws if that entry is
		// not a TableProxyOracle.
		return (TableProxyOracle) getBySchemaAndName(user, name);
	}
}
