package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The LOB storages of the hash partitions of indexes of a storage design (release 10g and later).
 */
public class IndexHashPartitionLobItemSetOraclev10g extends StorageObjectSet {

	public IndexHashPartitionLobItemSetOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	public ModelIDObject createElement(String id) {
		// Sets the id and parent before adding, so the returned item is already in this set.
		IndexHashPartitionLobItemOraclev10g element = new IndexHashPartitionLobItemOraclev10g(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	@Override
	public Object[] getProtoTypeArray() {
		// An empty array that carries the element type; it must match the class created above.
		return new IndexHashPartitionLobItemOraclev10g[0];
	}
}
