package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ModelIDObject;

/**
 * A directory object of a storage design: a name for a folder of the database's server.
 */
public class DirectoryOracle extends ModelIDObject {

	private String dirPath;

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
}
