/*
 * Keeps a storage design's directory objects as a StorageObjectSet. Each new directory gets its
 * ID, then this set as parent, and is then added. Directories can be found by folder path.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Iterator;

import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The directory objects of a storage design.
 */
public class DirectorySetOracle extends StorageObjectSet {

	public DirectorySetOracle(StorageDesign storageDesign) {
		super(storageDesign);
	}

	public DirectoryOracle createDirectory() {
		// Creates the directory with a null ID and otherwise goes through the same steps as
		// createElement.
		return (DirectoryOracle) createElement(null);
	}

	@Override
	public ModelIDObject createElement(String id) {
		DirectoryOracle directory = new DirectoryOracle(getStorageDesign());
		directory.setObjectID(id);
		directory.setParent(this);
		add(directory);
		return directory;
	}

	@Override
	public Object[] getProtoTypeArray() {
		return new DirectoryOracle[0];
	}

	/**
	 * @return the directory of that path, null for none
	 */
	public DirectoryOracle getDirectoryByDirPath(String path) {
		// Scans in iteration order and returns the first match. path must not be null, because
		// equals is called on it, and directories without a dirPath never match.
		for (Iterator it = iterator(); it.hasNext();) {
			DirectoryOracle directory = (DirectoryOracle) it.next();
			if (path.equals(directory.getDirPath())) {
				return directory;
			}
		}
		return null;
	}
}
