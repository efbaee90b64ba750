package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxy;
import oracle.dbtools.crest.model.design.storage.StructuredTypeProxySet;

/**
 * The proxies of the structured types of a storage design of the maker's database.
 */
public class StructuredTypeProxySetOracle extends StructuredTypeProxySet {

	public StructuredTypeProxySetOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * @return the proxy of that name in the schema of that user, null for none
	 */
	public StructuredTypeProxy getByLongName(String name, String user) {
		// Mind the order: this takes name then user, but the lookup takes schema then name.
		return getBySchemaAndName(user, name);
	}
}
