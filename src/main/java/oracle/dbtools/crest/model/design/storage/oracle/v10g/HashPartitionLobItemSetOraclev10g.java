/*
 * Keeps a design's hash partition LOB items as v10g objects.
 * StorageDesignOraclev10g.createHashPartitionLobItemSet returns this set.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.HashPartitionLobItemSetOraclev9i;

/**
 * The v10g form of {@link HashPartitionLobItemSetOraclev9i}.
 */
public class HashPartitionLobItemSetOraclev10g extends HashPartitionLobItemSetOraclev9i {

	public HashPartitionLobItemSetOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Builds the item on this set's design, stamps the given id, makes this set its parent, then
	 * adds it.
	 */
	@Override
	public ModelIDObject createElement(String id) {
		HashPartitionLobItemOraclev10g element = new HashPartitionLobItemOraclev10g(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	/**
	 * An empty array whose component type is the v10g item, used as the type prototype.
	 */
	@Override
	public Object[] getProtoTypeArray() {
		return new HashPartitionLobItemOraclev10g[0];
	}
}
