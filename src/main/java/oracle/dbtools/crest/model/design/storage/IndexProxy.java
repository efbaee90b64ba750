package oracle.dbtools.crest.model.design.storage;

import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Index;

/**
 * The storage of an index (or of the index of a key) of a relational model.
 */
public class IndexProxy extends RelationalObjectProxy {

	public IndexProxy(Index index, StorageDesign storageDesign) {
		super(index, storageDesign);
	}

	public IndexProxy(Design base, String id, String longName, StorageDesign storageDesign) {
		super(base, id, longName, storageDesign);
	}

	public Index getIndex() {
		return (Index) getObject();
	}

	/**
	 * @return the name of the index's table, null when the index has none
	 */
	public String getTableName() {
		Index index = getIndex();
		// The result is null in two cases: the proxy holds no index, or the index belongs to no
		// table.
		ContainerWithKeyObject table = index == null ? null : index.getContainerWithKeyObject();
		// A null result never equals a table name in getByNameAndTableName.
		return table == null ? null : table.getName();
	}
}
