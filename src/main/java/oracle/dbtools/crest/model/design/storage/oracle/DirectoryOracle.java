package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * A directory object of a storage design: a name for a folder of the database's server.
 */
public class DirectoryOracle extends AbstractStorageObjectOracle {

	public DirectoryOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	/**
	 * Null until set. DirectorySetOracle finds directories by exact equality with this string.
	 */
	private String dirPath;

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
}
