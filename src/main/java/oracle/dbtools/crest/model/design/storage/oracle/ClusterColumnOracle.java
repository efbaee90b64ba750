package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A column of a cluster in a storage design of the maker's database.
 */
public class ClusterColumnOracle extends AbstractStorageObjectOracle {

	/**
	 * Read by ClusterOracle, which lists this column only while this field is that very cluster.
	 */
	private ClusterOracle cluster;

	public ClusterColumnOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public ClusterOracle getCluster() {
		return cluster;
	}
}
