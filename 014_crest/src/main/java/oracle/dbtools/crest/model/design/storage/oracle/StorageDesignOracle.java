package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.RDBMSType;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The storage design of the maker's database: besides the storage of the model's objects, its
 * directories.
 */
public class StorageDesignOracle extends StorageDesign {

	private final DirectorySetOracle directorySet = new DirectorySetOracle();

	public StorageDesignOracle(RDBMSType rdbmsType) {
		super(rdbmsType);
	}

	public DirectorySetOracle getDirectorySet() {
		return directorySet;
	}
}
