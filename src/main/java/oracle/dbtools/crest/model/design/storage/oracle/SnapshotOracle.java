package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A materialized view (snapshot) of a storage design.
 */
public class SnapshotOracle extends AbstractStorageObjectOracle {

	public SnapshotOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	@Override
	public String getObjectTypeName() {
		// The type name is the same for every instance.
		return "Materialized View"; //$NON-NLS-1$
	}

	/**
	 * @return whether the table of the materialized view gets the key: it does, the view's rows
	 *         are those of its table
	 */
	public boolean shouldGenerateSnapshotPK(KeyObject key) {
		// A null key is never generated. Any other key always is.
		return key != null;
	}
}
