package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The v9i form of {@link StorageObjectSet}.
 */
public class IndexGlobalPartitionSetOraclev9i extends StorageObjectSet {

	public IndexGlobalPartitionSetOraclev9i(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	public ModelIDObject createElement(String id) {
		IndexGlobalPartitionOraclev9i element = new IndexGlobalPartitionOraclev9i(getStorageDesign());
		element.setObjectID(id);
		element.setParent(this);
		add(element);
		return element;
	}

	@Override
	public Object[] getProtoTypeArray() {
		return new IndexGlobalPartitionOraclev9i[0];
	}
}
