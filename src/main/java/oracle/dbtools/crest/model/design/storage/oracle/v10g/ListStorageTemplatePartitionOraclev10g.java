/*
 * Adds nothing to the 9i list storage template partition; its single constructor only hands the
 * storage design to the parent.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.oracle.v9i.ListStorageTemplatePartitionOraclev9i;

/**
 * The v10g form of {@link ListStorageTemplatePartitionOraclev9i}.
 */
public class ListStorageTemplatePartitionOraclev10g extends ListStorageTemplatePartitionOraclev9i {

	public ListStorageTemplatePartitionOraclev10g(StorageDesign storageDesign) {
		super(storageDesign);
	}
}
